/*
 * Holds one question row's sequence, type, parent, display order, required value, text, code,
 * hint, last-modified time and answer group id behind plain getters and setters, with no
 * validation. Numeric fields start at 0 and strings at null until set.
 */
package app.task;

public class QuestionRecord
{
    private int sequence;
    private int typeId;
    private int parentId;
    private int displayOrder;
    /**
     * required is an int rather than a boolean, and whatever value it is given is stored
     * unchanged.
     */
    private int required;
    private String text;
    private String code;
    private String hint;
    /**
     * lastModified is a long, so values beyond the int range fit without overflow.
     */
    private long lastModified;
    private int answerGroupId;

    public int getAnswerGroupId(){
        return answerGroupId;
    }

    public String getText() {
        return text;
    }

    public String getCode()
    {
        return code;
    }

    public String getHint()
    {
        return hint;
    }

    public int getRequired()
    {
        return required;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public int getParentId()
    {
        return parentId;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public void setAnswerGroupId(int answerGroupId)
    {
        this.answerGroupId = answerGroupId;
    }


    public void setText(String text)
    {
        this.text = text;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public void setRequired(int required)
    {
        this.required = required;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }

    public void setParentId(int parentId)
    {
        this.parentId = parentId;
    }

}
