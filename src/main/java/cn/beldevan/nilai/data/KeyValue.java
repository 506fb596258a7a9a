/*
 * Holds a string key and value, and two instances count as equal only when both their keys and
 * their values are equal strings.
 */
package cn.beldevan.nilai.data;

public class KeyValue {

    public String key;
    public String value;

    @Override
    public boolean equals(Object v) {
        boolean retVal = false;

        if (v != null && v instanceof KeyValue)
        {
            KeyValue keyValue = (KeyValue) v;
            retVal = keyValue.key.equals(this.key) && keyValue.value.equals(this.value);
        }

        return retVal;
    }
}
