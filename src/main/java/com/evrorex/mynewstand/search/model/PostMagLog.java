package com.evrorex.mynewstand.search.model;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.AppLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sends a search click log to the search server as soon as it is made; the reply is not used. */
public class PostMagLog {

    public PostMagLog(MagLog magLog) {
        ApiClientFactory.createMagSearchApi().postMagLog(magLog).enqueue(new Callback<MagLog>() {
            @Override
            public void onResponse(Call<MagLog> call, Response<MagLog> response) {
            }

            @Override
            public void onFailure(Call<MagLog> call, Throwable t) {
                AppLog.error("PostMagLog", "log not sent: " + t);
            }
        });
    }
}
