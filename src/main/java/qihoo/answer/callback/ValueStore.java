/*
 * Holds a string-keyed map of arbitrary objects, empty for each new instance.
 */
package qihoo.answer.callback;

import java.util.HashMap;
import java.util.Map;

public class ValueStore {

    Map<String, Object> values;

    public ValueStore(){
        values = new HashMap<>();
    }

}
