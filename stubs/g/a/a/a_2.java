package g.a.a;

import java.util.ArrayList;

/**
 * Stands in for json-simple's JSONArray (obfuscated name): a list that c_2.a(Map) writes as a JSON
 * array.
 */
public class a_2 extends ArrayList<Object> {
}
