// Stand-in for the market server's database: in-memory tables of JSON records, each record with
// a long "id" from its table's counter. Nothing is written to disk.
package marketserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** 每条记录的筛选条件 */
    public interface Filter {
        boolean accept(JsonObject record);
    }

    private final Map<String, Map<Long, JsonObject>> tables = new LinkedHashMap<String, Map<Long, JsonObject>>();
    private final Map<String, Long> counters = new LinkedHashMap<String, Long>();

    private Map<Long, JsonObject> table(String name) {
        Map<Long, JsonObject> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<Long, JsonObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** The next id of the table (1, 2, ...). */
    public synchronized long newId(String name) {
        Long last = counters.get(name);
        long id = last == null ? 1 : last + 1;
        counters.put(name, id);
        return id;
    }

    /** Keeps the record; a record without an id (or id 0) gets a new one. Returns the record. */
    public synchronized JsonObject add(String name, JsonObject record) {
        long id = l(record, "id");
        if (id <= 0) {
            id = newId(name);
            record.addProperty("id", id);
        }
        table(name).put(id, record);
        return record;
    }

    /** The stored record itself (changes to it are kept), or null. */
    public synchronized JsonObject get(String name, long id) {
        return table(name).get(id);
    }

    /** The stored record if it belongs to the stall, or null. */
    public synchronized JsonObject get(String name, long id, long stallsId) {
        JsonObject r = table(name).get(id);
        return r != null && l(r, "stallsId") == stallsId ? r : null;
    }

    public synchronized boolean remove(String name, long id) {
        return table(name).remove(id) != null;
    }

    /** All records of the table in the order they were added. */
    public synchronized List<JsonObject> all(String name) {
        return new ArrayList<JsonObject>(table(name).values());
    }

    public synchronized List<JsonObject> where(String name, Filter filter) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : table(name).values()) {
            if (filter.accept(r)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Records whose field equals the value (compared as text, so 3 matches 3.0 only as numbers). */
    public synchronized List<JsonObject> where(String name, final String field, final Object value) {
        return where(name, new Filter() {
            public boolean accept(JsonObject r) {
                return same(r.get(field), value);
            }
        });
    }

    /** The stall's records (field "stallsId"). */
    public List<JsonObject> of(String name, long stallsId) {
        return where(name, "stallsId", stallsId);
    }

    /** The first record whose field equals the value, or null. */
    public JsonObject first(String name, String field, Object value) {
        List<JsonObject> list = where(name, field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- 筛选帮助 ----

    private static boolean same(JsonElement e, Object value) {
        if (e == null || e.isJsonNull()) {
            return value == null;
        }
        if (value == null || !e.isJsonPrimitive()) {
            return false;
        }
        if (value instanceof Number) {
            try {
                return e.getAsDouble() == ((Number) value).doubleValue();
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return e.getAsString().equals(value.toString());
    }

    /** True when the record's field holds one of the ids (an empty or null list keeps all). */
    public static boolean idIn(JsonObject r, String field, Collection<Long> ids) {
        return ids == null || ids.isEmpty() || ids.contains(l(r, field));
    }

    /**
     * True when the record's time field lies in [start, end]. Times are "yyyy-MM-dd HH:mm:ss";
     * a bare date "yyyy-MM-dd" as start means its 00:00:00, as end its 23:59:59. An empty or
     * null bound is open.
     */
    public static boolean inDates(JsonObject r, String field, String start, String end) {
        String t = s(r, field);
        if (t == null) {
            return false;
        }
        if (start != null && !start.equals("")) {
            String from = start.length() == 10 ? start + " 00:00:00" : start;
            if (t.compareTo(from) < 0) {
                return false;
            }
        }
        if (end != null && !end.equals("")) {
            String to = end.length() == 10 ? end + " 23:59:59" : end;
            if (t.compareTo(to) > 0) {
                return false;
            }
        }
        return true;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- 读字段 (缺少时为 0 / null) ----

    public static long l(JsonObject r, String field) {
        JsonElement e = r.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return (long) d(r, field);
        }
    }

    public static double d(JsonObject r, String field) {
        JsonElement e = r.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static int i(JsonObject r, String field) {
        return (int) l(r, field);
    }

    public static String s(JsonObject r, String field) {
        JsonElement e = r.get(field);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
