/*
 * JobService whose onStartJob checks the network, starts a background thread that runs two
 * LoadTasks on the updater's view model, and reschedules itself on every run. The
 * BackgroundUpdater is created once per service instance and reused by later jobs.
 */
package com.drabeto.weatheradvanced.control;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.weather.db.WeatherNetworkCallback;
import weather.BackgroundUpdater;
import weather.LoadTask;
import weather.WeatherUtils;

/**
 * The update job (id 0xFF, scheduled by WeatherUtils.scheduleUpdateJob): when an update may go
 * over the current network, BackgroundUpdater refreshes the saved locations that are due; then the
 * next run is scheduled.
 */
public class UpdateService extends JobService {
    public BackgroundUpdater updater;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (updater == null) {
            updater = new BackgroundUpdater(getApplicationContext());
        }
        // Offline, or on mobile data with wifi_only_updates, the connection message is not empty.
        if (new WeatherNetworkCallback(getApplicationContext()).getConnectionMessage().isEmpty()) {
            // force is reset on every run because the same updater object is reused between jobs.
            updater.force = false;
            // The saved locations are loaded into the cache first, then counted: onCountLoaded
            // refreshes the ones whose update_interval has passed.
            new Thread(() -> {
                new LoadTask(updater.viewModel, 0).run();
                new LoadTask(updater.viewModel, 1).run();
            }).start();
        }
        // Rescheduling happens whether or not the network allowed the update, so a skipped run
        // still leads to a later one.
        WeatherUtils.scheduleUpdateJob(getApplicationContext());
        // The pass goes on in its own thread and the view model's tasks, so the job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to retry a stopped job; the next run was already
        // queued in onStartJob.
        return false;
    }
}
