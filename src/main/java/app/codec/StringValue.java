package app.codec;

import app.barcode.TextValue;

// Implements the TextValue interface by storing a string and its length.


final public class StringValue implements TextValue
{
    // Returns the stored text.
    @Override
    public String getValue()
    {
        return value;
    }



    // Stores the text and its length.
    @Override
    public void setValue(String value)
    {
        this.value=value;

        // A null argument throws here, after the field has already been set to null.
        this.length=value.length();

    }

    // the stored text value
    String value;

    // the length of the stored text
    int length;



     }
