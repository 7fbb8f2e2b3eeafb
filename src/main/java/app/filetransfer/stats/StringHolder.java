/*
 * Holds one String in a public field that callers can read and replace.
 */
package app.filetransfer.stats;

public class StringHolder{
    public String value;

    public StringHolder(String s){
        value=s;
    }
}
