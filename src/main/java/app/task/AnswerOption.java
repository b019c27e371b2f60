/*
 * Holds one answer option's display label and integer value in public fields with plain getters
 * and setters; nothing validates them.
 */
package app.task;

public class AnswerOption
{
    public String label;
    public int value;

    public int getValue()
    {
        return value;
    }

    public String getLabel()
    {
        return label;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
