/*
 * Plain holder of a type code, a count and text.
 */
package app.codec;

public class Token {
    int m_Type;
    int m_Count;
    String m_Text;
}
