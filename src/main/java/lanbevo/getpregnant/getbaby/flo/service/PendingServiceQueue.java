/*
 * Process-wide queue of service intents keyed by integer, which lets only one queued service run
 * at a time. PeriodSettings.ratingPrompted serves as the running flag. While it is false, enqueue
 * starts the intent at once; otherwise it only stores it. When a running service ends
 * (AutoBackupService does this), it calls startNextPending and sets the flag from the result.
 */
package lanbevo.getpregnant.getbaby.flo.service;

import android.content.Context;
import android.content.Intent;

import app.period.config.PeriodSettings;

import java.util.HashMap;
import java.util.Iterator;

public class PendingServiceQueue
{
  private static PendingServiceQueue instance;
  /**
   * Pending intents by key; an existing entry is never replaced.
   */
  private HashMap<Integer, Intent> pendingIntents = new HashMap<>();

  private PendingServiceQueue() {}

  public static synchronized PendingServiceQueue getInstance()
  {
    if (instance == null) {
      instance = new PendingServiceQueue();
    }
    return instance;
  }

  // Starts the queued intent with the highest key and removes it from the queue
  public synchronized boolean startNextPending(Context context)
  {
    Intent intent = null;
    try
    {
      Iterator<Integer> iterator = this.pendingIntents.keySet().iterator();
      // Linear scan for the largest key: with keys {2, 5}, the intent under 5 is started and 2
      // stays queued.
      Integer highestKey = Integer.valueOf(-1);
      while (iterator.hasNext())
      {
        Integer key = iterator.next();
        if (highestKey.intValue() < key.intValue()) {
          highestKey = key;
        }
      }
      if (highestKey.intValue() != -1)
      {
        intent = this.pendingIntents.get(highestKey);
        this.pendingIntents.remove(highestKey);
      }
      if (intent != null)
      {
        context.startService(intent);
        return true;
      }
      // An empty queue returns false, which the caller stores as "nothing running".
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  public synchronized void enqueue(Context context, Integer key, Intent intent)
  {
    // A duplicate key is ignored, even while nothing is running.
    if (!this.pendingIntents.containsKey(key))
    {
      if (!PeriodSettings.getInstance().ratingPrompted)
      {
        // The flag is set before the start, so an enqueue that happens during the start is only
        // stored.
        PeriodSettings.getInstance().ratingPrompted = true;
        this.pendingIntents.put(key, intent);
        startNextPending(context);
      }
      else
      {
        this.pendingIntents.put(key, intent);
      }
    }
  }
}
