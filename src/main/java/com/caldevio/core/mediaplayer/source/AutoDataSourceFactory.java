/*
 * ExoPlayer data source factory that returns a new AutoDataSource on each call, each built on the
 * same application context.
 */
package com.caldevio.core.mediaplayer.source;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

public class AutoDataSourceFactory implements DataSource.Factory {

    private final Context context;

    public AutoDataSourceFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public AutoDataSource createDataSource() {
        return new AutoDataSource(this.context);
    }
}
