// Stand-in for the Volley fork's com.android.volley.misc.AsyncTask (not served): the fork's copy of
// the platform AsyncTask, handed on to android.os.AsyncTask.
package com.android.volley.misc;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
