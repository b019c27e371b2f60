/*
 * Carries one file's path, name, checksum and size in public fields; only name and size have
 * getters, and sizeBytes, being an int, tops out at 2,147,483,647 bytes.
 */
package app.task;

public class FileEntry
{
    public String path;
    public String fileName;
    public String checksum;
    public int sizeBytes;

    public int getSizeBytes()
    {
        return sizeBytes;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setSizeBytes(int sizeBytes)
    {
        this.sizeBytes = sizeBytes;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }


}
