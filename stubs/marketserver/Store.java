// Stand-in for the market server's database: in-memory tables of JSON records, each record with
// a long "id" from its table's counter. Nothing is written to disk.
package marketserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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

    /** The total of the amount field over the stall's records whose field holds the id. */
    public double total(String name, final long stallsId, final String field, final long id, String amount) {
        double total = 0;
        for (JsonObject o : where(name, o -> l(o, "stallsId") == stallsId && l(o, field) == id)) {
            total += d(o, amount);
        }
        return total;
    }

    /** The number of the stall's records whose field holds the id. */
    public int count(String name, final long stallsId, final String field, final long id) {
        return where(name, o -> l(o, "stallsId") == stallsId && l(o, field) == id).size();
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

    /** Newest first by the time field (then by id). */
    public static List<JsonObject> newestFirst(List<JsonObject> list, String timeField) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(list);
        Collections.sort(sorted, Collections.reverseOrder(byTime(timeField)));
        return sorted;
    }

    /** Oldest first (time, then id). */
    public static List<JsonObject> oldestFirst(List<JsonObject> list) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(list);
        Collections.sort(sorted, byTime("time"));
        return sorted;
    }

    private static Comparator<JsonObject> byTime(final String timeField) {
        return new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                String ta = s(a, timeField) == null ? "" : s(a, timeField);
                String tb = s(b, timeField) == null ? "" : s(b, timeField);
                int c = ta.compareTo(tb);
                return c != 0 ? c : Long.compare(l(a, "id"), l(b, "id"));
            }
        };
    }

    // ---- 营业日 (从档口的结算时间开始) ----

    /**
     * A date as the app sends it ("2024-3-7" from a date picker or "2024-03-07") as the start (or
     * end) of that business day: a business day starts at the stall's settle time, so with
     * settleTime 4 the day 2024-03-07 runs from 04:00:00 to 03:59:59 the next morning. A full time
     * is used as it is; an empty one is an open bound (null).
     */
    public static String bound(String text, int settleTime, boolean end) {
        if (text == null || text.trim().equals("")) {
            return null;
        }
        text = text.trim();
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (text.indexOf(':') > 0) {
                SimpleDateFormat full = new SimpleDateFormat("yyyy-M-d H:m:s");
                full.setLenient(false);
                return out.format(full.parse(text));
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
            day.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(day.parse(text));
            c.set(Calendar.HOUR_OF_DAY, settleTime);
            if (end) {
                c.add(Calendar.DATE, 1);
                c.add(Calendar.SECOND, -1);
            }
            return out.format(c.getTime());
        } catch (ParseException e) {
            throw new Req.BadData("日期有误: " + text);
        }
    }

    /** The business day "yyyy-MM-dd" of a time: its date after going back settleTime hours. */
    public static String day(String time, int settleTime) {
        if (time == null) {
            return "";
        }
        try {
            Date t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(t);
            c.add(Calendar.HOUR_OF_DAY, -settleTime);
            return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        } catch (ParseException e) {
            return time.length() >= 10 ? time.substring(0, 10) : time;
        }
    }

    /** The current business day [from, to]. */
    public static String[] today(int settleTime) {
        String day = day(now(), settleTime);
        return new String[] {bound(day, settleTime, false), bound(day, settleTime, true)};
    }

    /** True when the time lies in [from, to] (an open bound is null); a missing time never does. */
    public static boolean within(String time, String[] range) {
        if (time == null || time.equals("")) {
            return false;
        }
        return (range[0] == null || time.compareTo(range[0]) >= 0) && (range[1] == null || time.compareTo(range[1]) <= 0);
    }

    /** True when the record's "time" lies in the range. */
    public static boolean inRange(JsonObject r, String[] range) {
        return within(s(r, "time"), range);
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
