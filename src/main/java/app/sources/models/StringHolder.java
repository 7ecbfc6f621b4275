/*
 * A mutable wrapper around one string. It applies no gate and no checks, and accepts null.
 */
package app.sources.models;

public class StringHolder {

    private String value;

    public StringHolder(String value){
        setValue(value);
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
