/*
 * Serializable pair of an int type and any data object, with a toString that prints both.
 */
package app.transfer.model;

import java.io.Serializable;

public class ResponseData implements Serializable {
    public Object data;
    public int type;

    public ResponseData(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseMassData{a=" + this.type + ", b=" + this.data + '}';
    }
}
