/*
 * Runs the Awareness weather lookup as a periodic job. schedule registers it under a fixed id to
 * run hourly, only with a network, and kept across reboots; isScheduled looks for that id among
 * the pending jobs. Each run starts the lookup and finishes asynchronously.
 */
package com.dalmefen.service.weather;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.awareness.snapshot.WeatherResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Periodically fetches the weather from Awareness and saves it
public class AwarenessWeatherService extends JobService {
    private static final int JOB_ID = 0x5ea7;

    public static void schedule(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AwarenessWeatherService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(AlarmManager.INTERVAL_HOUR)
                .setPersisted(true)
                .build();
        // Scheduling again with the same id replaces the pending job instead of adding a second
        // one.
        getJobScheduler(context).schedule(job);
    }

    public static boolean isScheduled(Context context) {
        for (JobInfo job : getJobScheduler(context).getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return true;
            }
        }
        return false;
    }

    private static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        new AwarenessWeather().update(this).addOnCompleteListener(new OnCompleteListener<WeatherResponse>() {
            @Override
            public void onComplete(Task<WeatherResponse> task) {
                // A failed lookup asks the scheduler to retry; success ends the run.
                jobFinished(params, !task.isSuccessful());
            }
        });
        // true keeps the job running until jobFinished is called from the listener.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks for a retry if the job is stopped before finishing.
        return true;
    }
}
