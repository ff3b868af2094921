/*
 * Runs the authorization check on a background thread unless an answer is already recorded for
 * today, and stores the outcome in AssetUtil's shared state. start checks the running flag and the
 * stored date; when an attempt is due it marks the state TRYING and launches an AsyncTask.
 * pendingCount stops a second task from queuing while one is in flight. The task calls AuthChecker
 * and, once it gets a reply, stores SUCCESS or FAIL along with today's date. Every read and write
 * here of the flag, the counter and AssetUtil's auth fields happens under lock.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.Date;

public class AuthScheduler {

    private boolean running = true;
    private byte[] lock = new byte[0];
    private int pendingCount = 0;
    private int timeoutMs = 5000;

    public void pause() {
        synchronized (lock) {
            running = false;
        }
    }

    public void resume() {
        synchronized (lock) {
            running = true;
        }
    }

    /**
     * Repeated calls start no second task while one is pending, and start none at all once today's
     * answer is stored.
     */
    public void start() {
        checkAndSchedule();
    }

    /**
     * Has the same effect as pause; resume turns scheduling back on.
     */
    public void stop() {
        synchronized (lock) {
            running = false;
        }
    }

    /**
     * An all-zero stored date means no answer has been recorded yet and yields false, as does a
     * null from AssetUtil.getDate(). The month is Calendar's zero-based value on both sides, so
     * the comparison stays consistent.
     */
    private boolean isAuthenticatedToday() {
        Date curDate = AssetUtil.getDate();
        if (curDate == null)
            return false;
        if (AssetUtil.authYear == 0 && AssetUtil.authMonth == 0 && AssetUtil.authDay == 0)
            return false;
        int iyear = Calendar.getInstance().get(Calendar.YEAR);
        int imonth = Calendar.getInstance().get(Calendar.MONTH);
        int idate = Calendar.getInstance().get(Calendar.DATE);
        return iyear == AssetUtil.authYear && imonth == AssetUtil.authMonth
                && idate == AssetUtil.authDay;
    }

    /**
     * Runs on the AsyncTask worker thread. It returns early unless the state is still TRYING, and
     * it makes the network call outside the lock so the call does not block pause or
     * checkAndSchedule.
     */
    private synchronized void doAuthentication() {
        synchronized (lock) {
            if (AssetUtil.authState != AssetUtil.AuthState.TRYING)
                return;
        }

       AuthChecker authen = new AuthChecker();
       Integer result = authen.authenticate();
       // A null result keeps the state TRYING with no date stored, so the next start tries again.
       if (result != null) {
          synchronized (lock) {
             int iErrorCode = result.intValue();
             if (iErrorCode == 0)
                AssetUtil.authState = AssetUtil.AuthState.SUCCESS;
             else
                AssetUtil.authState = AssetUtil.AuthState.FAIL;
               // These three lines run for both outcomes, not only the else branch, so a failure
               // also blocks further attempts until the day changes.
               AssetUtil.authYear = Calendar.getInstance().get(Calendar.YEAR);
               AssetUtil.authMonth = Calendar.getInstance().get(Calendar.MONTH);
               AssetUtil.authDay = Calendar.getInstance().get(Calendar.DATE);

          }

       }

    }

    private void checkAndSchedule() {
        synchronized (lock) {
            if (!running)
                return;
            // A state other than TRYING together with today's date means an answer is already in.
            // Any other case, including a SUCCESS or FAIL from an earlier day, starts a new
            // attempt.
            if (AssetUtil.authState != AssetUtil.AuthState.TRYING) {
                if (isAuthenticatedToday())
                    return;
                else
                    AssetUtil.authState = AssetUtil.AuthState.TRYING;
            }
        }
        runAsync();
    }

    private void runAsync() {
        synchronized (lock) {
            // pendingCount is always 0 or 1: it rises only from 0 and falls in onPostExecute, on
            // the main thread, after the background work ends.
            if (pendingCount > 0) {
                return;
            }
            pendingCount++;
        }
        AsyncTask<String, Object, Void> task = new AsyncTask<String, Object, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                doAuthentication();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                synchronized (lock) {
                    pendingCount--;
                }
            }
        };
        task.execute("");
    }
}
