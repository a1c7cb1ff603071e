/*
 * Reads the user name and password when sign-in is tapped and sends them to the forum manager on a
 * background task. On success it closes with RESULT_OK for the screen that started it; on any
 * failure it stays on the form and shows a toast.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.table.tennis.news.app.R;

import app.core.api.ForumApi.ApiResult;
import app.core.common.BackgroundTask;
import app.core.util.ErrorLogger;

import java.util.Map;

/** Signs in to module ARG_MODULE_ID's forum; on success the result is RESULT_OK. */
public class ForumSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // The id is 0 when the extra is missing.
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at tap time, so each tap sends what they hold then.
                final String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
                final String password = ((EditText) findViewById(R.id.password)).getText().toString();
                new BackgroundTask<Void, Void, ApiResult<Map<String, Object>>>() {
                    @Override
                    public ApiResult<Map<String, Object>> doInBackground(Void... params) {
                        // An exception is logged and becomes null, which onPostExecute treats like
                        // an unsuccessful result.
                        try {
                            return appContext.forumManager.signIn(moduleId, userName, password);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            return null;
                        }
                    }

                    @Override
                    public void onPostExecute(ApiResult<Map<String, Object>> result) {
                        if (result != null && result.success) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A failed result's own message is shown when it has one. A null
                            // result, or one without a message, falls back to the standard error
                            // text.
                            Toast.makeText(ForumSignInActivity.this, result != null && result.message != null ? result.message
                                    : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        });
    }
}
