/*
 * Lazily creates one shared instance that caches contact phone numbers, the friend list and the
 * new-friend list through SPHelper. The private method c supplies a phone array as Message.obj to
 * a callback: it uses the buffered array when one exists, or otherwise asks e, which then runs the
 * delivery on a new thread. Both public callback methods pass those phones to b_3.a. They merge
 * the result with the buffers through a(ArrayList), store it and report through a Message: what 1
 * with a result on success, or what 0 with the Throwable. a(Callback) does this at most once per
 * calendar day and otherwise reports the buffered count.
 */
package cn.smssdk.a;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.net.f;
import cn.smssdk.utils.SMSLog;
import cn.smssdk.utils.SPHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class a {
   /**
    * Created on the first call of a(Context) and returned by every later call, whichever Context
    * is passed then.
    */
   private static a a_3;
   private f b_3;
   private b d;
   private cn.smssdk.contact.b e;
   private SPHelper c;

   public static a a(Context context) {
      if (a_3 == null) {
         a_3 = new a(context);
      }

      return a_3;
   }

   private a(Context context) {
      this.b_3 = f.a(context);
      this.c = SPHelper.getInstance(context);
      this.d = new b(context, this);
      this.e = cn.smssdk.contact.b.a(context);
   }

   /**
    * Passes all five arguments unchanged to b_3; any exception reaches the caller.
    */
   public void a(String zone, String phone, String key, String paramJson, String token) throws Throwable {
      this.b_3.a(zone, phone, key, paramJson, token);
   }

   /**
    * Reports through the callback a message with what 1 and an Integer count of merged new
    * friends, or what 0 and the Throwable when the lookup or merge fails.
    */
   public void a(final Handler.Callback callback) {
      // A new lookup runs only when the last request time falls on a different calendar day;
      // otherwise the buffered new-friend count is reported without calling b_3.
      if (this.a()) {
         this.c(new Handler.Callback() {
            public boolean handleMessage(Message in) {
               Message out = new Message();

               try {
                  String[] phones = (String[]) in.obj;
                  ArrayList datas = a.this.b_3.a(phones);
                  ArrayList merged = a.this.a(datas);

                  try {
                     a.this.c.setBufferedNewFriends(merged);
                     // A failure to store is only logged, so the count is still reported as
                     // success.
                     a.this.c.setRequestNewFriendsTime();
                  } catch (Throwable t) {
                     SMSLog.getInstance().w(t);
                  }

                  out.what = 1;
                  out.obj = Integer.valueOf(merged.size());
               } catch (Throwable t) {
                  out.what = 0;
                  out.obj = t;
               }

               callback.handleMessage(out);
               return false;
            }
         });
      } else {
         Message msg = new Message();
         msg.what = 1;

         try {
            // If the buffer cannot be read, the result is still what 1, with a count of 0.
            msg.obj = Integer.valueOf(this.c.getBufferedNewFriends().size());
         } catch (Throwable t) {
            SMSLog.getInstance().w(t);
            msg.obj = Integer.valueOf(0);
         }

         callback.handleMessage(msg);
      }

   }

   /**
    * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH in the default time zone, so a
    * request at 23:59 and a check at 00:01 the next day count as different days.
    */
   private boolean a() {
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(System.currentTimeMillis());
      int currYear = c.get(1);
      int currMonth = c.get(2);
      int currDay = c.get(5);
      c.setTimeInMillis(this.c.getLastRequestNewFriendsTime());
      int prevYear = c.get(1);
      int prevMonth = c.get(2);
      int prevDay = c.get(5);
      return currYear != prevYear || currMonth != prevMonth || currDay != prevDay;
   }

   /**
    * Keeps the entries of datas whose phone is not in the buffered friends, then adds the buffered
    * new friends, keyed by phone. With friends {A}, datas {A, B, C} and new friends {C', D}, the
    * result is {B, C', D}. Entries without a phone are dropped, and the order follows HashMap
    * iteration rather than input order.
    */
   protected ArrayList<HashMap<String, Object>> a(ArrayList<HashMap<String, Object>> datas) throws Throwable {
      ArrayList<HashMap<String, Object>> friends;

      try {
         friends = this.c.getBufferedFriends();
      } catch (Throwable t) {
         SMSLog.getInstance().w(t);
         friends = new ArrayList<HashMap<String, Object>>();
      }

      // phone -> contact, keeps only contacts that are not yet known friends
      HashMap<Object, HashMap<String, Object>> contacts = new HashMap<Object, HashMap<String, Object>>();
      for (HashMap<String, Object> data : datas) {
         Object phone = data.get("phone");
         if (phone == null) {
            continue;
         }

         boolean isNew = true;
         // Linear scan over every buffered friend for each incoming entry.
         for (HashMap<String, Object> friend : friends) {
            if (phone.equals(friend.get("phone"))) {
               isNew = false;
               break;
            }
         }

         if (isNew) {
            contacts.put(phone, data);
         }
      }

      ArrayList<HashMap<String, Object>> newFriends;

      try {
         newFriends = this.c.getBufferedNewFriends();
      } catch (Throwable t) {
         SMSLog.getInstance().w(t);
         newFriends = new ArrayList<HashMap<String, Object>>();
      }

      for (HashMap<String, Object> friend : newFriends) {
         Object phone = friend.get("phone");
         if (phone == null) {
            continue;
         }
         // A buffered new friend replaces an incoming entry with the same phone.
         contacts.put(phone, friend);
      }

      ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>();
      for (Map.Entry<Object, HashMap<String, Object>> entry : contacts.entrySet()) {
         merged.add(entry.getValue());
      }

      return merged;
   }

   /**
    * Performs a full refresh and reports what 1 with the fetched list, where each entry that
    * counts as new carries isnew set to true.
    */
   public void b(final Handler.Callback callback) {
      this.c(new Handler.Callback() {
         public boolean handleMessage(Message in) {
            Message out = new Message();

            try {
               String[] phones = (String[]) in.obj;
               ArrayList datas = a.this.b_3.a(phones);
               // The merge runs before the buffers are overwritten. Once datas is stored as the
               // friends buffer, none of its entries would count as new any more.
               ArrayList merged = a.this.a(datas);

               try {
                  a.this.c.setBufferedFriends(datas);
                  // The new-friend buffer is emptied because the new entries are now flagged in
                  // the returned list.
                  a.this.c.setBufferedNewFriends(new ArrayList());
               } catch (Throwable t) {
                  SMSLog.getInstance().w(t);
               }

               // Flags entries of datas whose phone appears in merged; buffered new friends that
               // are absent from datas are not added to the result.
               Iterator mergedIterator = merged.iterator();

               while(mergedIterator.hasNext()) {
                  HashMap m = (HashMap)mergedIterator.next();
                  Object phone = m.get("phone");
                  if (phone != null) {
                     Iterator dataIterator = datas.iterator();

                     while(dataIterator.hasNext()) {
                        HashMap friend = (HashMap)dataIterator.next();
                        if (phone.equals(friend.get("phone"))) {
                           friend.put("isnew", Boolean.valueOf(true));
                           break;
                        }
                     }
                  }
               }

               out.what = 1;
               out.obj = datas;
            } catch (Throwable t) {
               out.what = 0;
               out.obj = t;
            }

            callback.handleMessage(out);
            return false;
         }
      });
   }

   public void a(int resId, Handler.Callback callback) {
      this.d.a(resId, callback);
   }

   /**
    * An empty or missing buffered array is handled the same way: the phones are then requested
    * through e.
    */
   private void c(final Handler.Callback callback) {
      final Message msg = new Message();

      // Stays null if reading the buffer throws, which leads to the request through e.
      String[] phones = null;
      try {
         phones = this.c.getBufferedContactPhones();
      } catch (Throwable t) {
         SMSLog.getInstance().w(t);
      }

      if (phones != null && phones.length > 0) {
         msg.obj = phones;
         callback.handleMessage(msg);
      } else {
         // With a buffer, the callback runs on the caller's thread; both runnables here hand off
         // to a new thread instead.
         this.e.a(new Runnable() {
            public void run() {
               (new Thread() {
                  public void run() {
                     String[] phones = a.this.e.b();

                     try {
                        // A storage failure is only logged, and the phones are still delivered.
                        a.this.c.setBufferedContactPhones(phones);
                     } catch (Throwable t) {
                        SMSLog.getInstance().w(t);
                     }

                     msg.obj = phones;
                     callback.handleMessage(msg);
                  }
               }).start();
            }
         }, new Runnable() {
            public void run() {
               (new Thread() {
                  public void run() {
                     // msg.obj is still null on this path, so the callback receives no phone
                     // array.
                     callback.handleMessage(msg);
                  }
               }).start();
            }
         });
      }

   }
}
