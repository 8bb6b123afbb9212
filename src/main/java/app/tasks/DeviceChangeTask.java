/*
 * Sends a device-change request as soon as the object is built, running the network call on
 * AsyncTask's thread pool and passing the parsed reply to the subclass's onDeviceChanged on the
 * main thread. The arguments reach the API in the order uuID, emailID, password.
 */
package app.tasks;

import android.os.AsyncTask;

import com.evrorex.mynewstand.models.ChangeDevice;

import app.api.ApiClientFactory;
import retrofit2.Call;

public abstract class DeviceChangeTask {
    public DeviceChangeTask(String uuID, String emailID, String password) {
        new AsyncTask<String, Void, ChangeDevice>() {

            @Override
            protected ChangeDevice doInBackground(String... params) {
                return doChangeDevice(params);
            }

            @Override
            protected void onPostExecute(ChangeDevice changeDevice) {
                super.onPostExecute(changeDevice);
                deliverDevice(changeDevice);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuID, emailID, password);
    }

    /**
     * Any exception leaves the result null, so onDeviceChanged gets null both on failure and on an
     * empty response body.
     */
    protected ChangeDevice doChangeDevice(String... params) {
        ChangeDevice changeDevice = null;
        try {
            Call<ChangeDevice> changeDeviceCall = ApiClientFactory.createCommunityApi2().changeDevice(params[0], params[1], params[2]);
            changeDevice = changeDeviceCall.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changeDevice;
    }

    protected void deliverDevice(final ChangeDevice changeDevice) {
        onDeviceChanged(changeDevice);
    }

    public abstract void onDeviceChanged(ChangeDevice changeDevice);

}
