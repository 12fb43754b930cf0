// A stand-in for net.sjava.advancedasynctask.AdvancedAsyncTask, which no registry here serves; own
// code written from the app's callers.
package net.sjava.advancedasynctask;

import android.os.AsyncTask;

/**
 * Runs doInBackground on a worker thread, then onPostExecute with its result on the main thread.
 * The platform's AsyncTask does the work.
 */
public abstract class AdvancedAsyncTask<Params, Progress, Result> {

    private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected Result doInBackground(Params... params) {
            return AdvancedAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AdvancedAsyncTask.this.onPostExecute(result);
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        task.execute(params);
    }
}
