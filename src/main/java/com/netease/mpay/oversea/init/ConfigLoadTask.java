/*
 * Runs the game config request as a BaseTask and hands the parsed GameConfig2 to the TaskCallback.
 * When hidden is true the constructor executes the task at once with no loading dialog; otherwise
 * it only shows the loading dialog.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.init.config.GameConfig2;
import com.netease.mpay.oversea.init.config.GameConfigRequest;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class ConfigLoadTask extends BaseTask<GameConfig2> {

    public ConfigLoadTask(Activity activity, String url, boolean hidden, TaskCallback<GameConfig2> callback) {
        super(activity, url, null, callback);
        if (hidden) {
            execute();
        } else {
            LoadingDialog.getInstance().show(activity);
        }
    }

    @Override
    protected GameConfig2 requestData(TaskContext taskContext) throws ApiException2 {
        RequestRunner<GameConfig2> runner = new RequestRunner<>(activity, sessionKey);
        // Icon preloading starts only after parsing succeeds, so it sees the fully filled account
        // configs; preloadImages starts its own thread and returns, so the result is not held
        // back.
        GameConfig2 config2 = runner.execute(new GameConfigRequest(activity));
        config2.preloadImages(activity, sessionKey);
        return config2;
    }

}
