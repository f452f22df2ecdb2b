/*
 * Wraps a Retrofit SyncApi so the sync code can make blocking calls and get back either a parsed
 * body or null. Each instance reads the install id once and sends it as the device id with every
 * request. It builds the Retrofit client lazily on first use and then reuses it. The methods cover
 * account calls (user, invite, purchases), per-type update calls that return sync pages, and batch
 * create/delete calls, plus sync completion, error reporting and a probe. The batch calls skip the
 * network entirely when given an empty list.
 */
package app.sync;

import okhttp3.logging.HttpLoggingInterceptor;

import responses.InviteResponse;
import responses.LifetimeResponse;
import responses.ProbeResponse;
import responses.SubscriptionResponse;
import responses.SubTaskListResponse;
import responses.SubTaskChangeResponse;
import responses.SubTaskListSyncPage;
import responses.SubTaskSyncPage;
import responses.TagChangeResponse;
import responses.TagResponse;
import responses.TaskChangeResponse;
import responses.TaskListResponse;
import responses.TaskListSyncPage;
import responses.TaskSyncPage;
import responses.UserResponse;

import android.content.Context;
import android.util.Log;

import com.flask.colorpicker.slider.strings.SliderStrings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.calsato.android.sync.requests.CreateUserRequest;
import com.calsato.android.sync.requests.ReportErrorRequest;
import com.calsato.android.sync.requests.SyncCompleteRequest;
import com.calsato.android.sync.requests.UpdateLifetimeRequest;
import com.calsato.android.sync.requests.UpdateSubTaskListsRequest;
import com.calsato.android.sync.requests.UpdateSubTasksRequest;
import com.calsato.android.sync.requests.UpdateSubscriptionRequest;
import com.calsato.android.sync.requests.UpdateTagsRequest;
import com.calsato.android.sync.requests.UpdateTaskListsRequest;
import com.calsato.android.sync.requests.UpdateTasksRequest;
import com.calsato.android.utils.AppPreferences;

import d1.Fcwr.IzZCYPlojVQInL;

import d2.lfW.VESIpDxVrXLN;

import j0.wete.BAEERxbLdVL;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import app.constants.AppStrings;

import p3.yZzm.fqhQEaC;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerClient {

    /**
     * Install id from AppPreferences, read once at construction. It goes as the device id argument
     * on every SyncApi call, so an existing instance does not see a later change to the stored id.
     */
    private final String deviceId;

    /**
     * Built by getApi on first use and cached; every request goes through getApi, never through
     * this field directly.
     */
    private SyncApi api;

    public ServerClient(Context context) {
        this.deviceId = AppPreferences.getInstallId(context);
    }

    /**
     * The server's base URL. The address in the code is a placeholder: the system property
     * sync.server.url points the app at a server (README).
     */
    public static String getBaseUrl() {
        return System.getProperty("sync.server.url", "https://sync.example/api/v1/");
    }

    /**
     * Because creation is lazy, constructing a ServerClient does no Retrofit setup; the first call
     * pays for it. The job classes in this package each create a new ServerClient per request, so
     * each job builds its own Retrofit instance.
     */
    private SyncApi getApi() {
        if (api == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // the logging interceptor is configured but not added to the client
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
            // Dates are read and written with this pattern, where Z stands for a numeric zone
            // offset such as +0100. setLenient lets Gson accept JSON that strict parsing would
            // reject.
            Gson gson =
                    new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                            .setLenient()
                            .create();

            // The base URL is read from getBaseUrl only at this point, so changing the system
            // property after the first call has no effect on this instance.
            Retrofit build = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(clientBuilder.build()).build();

            // create returns a dynamic proxy implementing SyncApi; every call below is made
            // through it.
            api = build.create(SyncApi.class);
        }
        return api;
    }

    /**
     * This shape is shared by every call here. A non-2xx status, an IOException or a JSON failure
     * all give null, and the two exceptions are logged. Callers cannot tell these cases apart.
     */
    UserResponse getUser(String token) {
        try {
            // execute() sends the request on the calling thread and blocks until the reply
            // arrives, so this must not run on Android's main thread.
            Response<UserResponse> response =
                    getApi()
                            .getUser(token, deviceId)
                            .execute();
            // isSuccessful is true for status 200 to 299; any other status falls through to the
            // final null.
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            // Only the exception message is logged, not its stack trace.
            Log.e("appServerClient",
                    String.format("getUser: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("getUser json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Unlike the other calls, the Google token travels inside the CreateUserRequest body together
     * with userId. The SyncApi method receives only the device id besides that body.
     */
    UserResponse createUser(String token, long userId) {
        try {
            CreateUserRequest request = new CreateUserRequest(token, userId);
            Response<UserResponse> response =
                    getApi()
                            .createUser(deviceId, request)
                            .execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("createUser: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("createUser json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * The raw body is returned unread, and AccountDeleter counts any non-null value as a completed
     * deletion.
     */
    ResponseBody deleteUser(String token) {
        try {
            Response<ResponseBody> response =
                    getApi()
                            .deleteUser(token, deviceId)
                            .execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("deleteUser: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("deleteUser json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Fetches an InviteResponse through SyncApi.getInvite with the token and device id;
     * UserShareLoader is the caller that delivers it.
     */
    InviteResponse addUserShare(String token) {
        try {
            Response<InviteResponse> response =
                    getApi()
                            .getInvite(token, deviceId)
                            .execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("addUserShare: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("addUserShare json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Wraps productId and purchaseToken in an UpdateSubscriptionRequest and sends it with the
     * token and device id. Both strings go into the body as given, with no null or empty check
     * here.
     */
    SubscriptionResponse updateSubscription(String token, String productId, String purchaseToken) {
        try {
            UpdateSubscriptionRequest request = new UpdateSubscriptionRequest(productId, purchaseToken);
            Response<SubscriptionResponse> response =
                    getApi()
                            .updateSubscription(token, deviceId, request)
                            .execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("updateSubscription: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("updateSubscription json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Same request shape as updateSubscription, but built as an UpdateLifetimeRequest, sent to
     * SyncApi.updateLifetime and parsed as a LifetimeResponse.
     */
    LifetimeResponse updateLifetime(String token, String productId, String purchaseToken) {
        try {
            UpdateLifetimeRequest request = new UpdateLifetimeRequest(productId, purchaseToken);
            Response<LifetimeResponse> response =
                    getApi()
                            .updateLifetime(token, deviceId, request)
                            .execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("updateLifetime: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("updateLifetime json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Sends the local tag list with the sync context: the install date as text, and lastSync as a
     * boxed Double that may be null and is passed on unchanged. userId is a double, and doubles
     * hold integers exactly only up to 2^53, so 9007199254740993 would arrive as 9007199254740992.
     * Unlike the create and delete calls, an empty list is still sent.
     */
    TagResponse updateTags(
            String token,
            List tags,
            double userId,
            String installDate,
            Double lastSync
    ) {
        try {
            UpdateTagsRequest request = new UpdateTagsRequest(tags, userId, installDate, lastSync);
            Response<TagResponse> response =
                    getApi().updateTags(token, deviceId, request).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("updateTags: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("updateTags json error: %s", e.getMessage()));
        }
        return null;
    }

    TagChangeResponse createTags(String token, List tags) {
        // An empty list returns null without any request, the same value a failure gives, so a
        // caller cannot tell "nothing to send" from an error. A null list throws
        // NullPointerException at this check.
        if (!tags.isEmpty()) {
            try {
                Response<TagChangeResponse> response =
                        getApi().createTags(
                                token, deviceId, tags).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e(IzZCYPlojVQInL.pfdj,
                        String.format("createTags: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e(IzZCYPlojVQInL.pfdj,
                        String.format("createTags json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Like createTags, this sends the list itself as the body rather than wrapping it in a request
     * object, and it follows the same empty-list rule.
     */
    TagChangeResponse deleteTags(String token, List deletions) {
        if (!deletions.isEmpty()) {
            try {
                Response<TagChangeResponse> response = getApi()
                        .deleteTags(
                                token, deviceId, deletions).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e("appServerClient",
                        String.format("deleteTags: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e("appServerClient",
                        String.format("deleteTags json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Returns a TaskListSyncPage; the request carries the same userId, installDate and lastSync
     * values as updateTags and follows the same precision rule for userId.
     */
    TaskListSyncPage updateTaskLists(
            String token,
            List taskLists,
            double userId,
            String installDate,
            Double lastSync
    ) {
        try {
            UpdateTaskListsRequest request =
                    new UpdateTaskListsRequest(taskLists, userId, installDate, lastSync);
            Response<TaskListSyncPage> response =
                    getApi().updateTaskLists(token, deviceId, request).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("updateTaskLists: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("updateTaskLists json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Replies are parsed as TaskListResponse, the type deleteTaskLists also returns; an empty list
     * makes no request and gives null.
     */
    TaskListResponse createTaskLists(String token, List taskLists) {
        if (!taskLists.isEmpty()) {
            try {
                Response<TaskListResponse> response =
                        getApi().createTaskLists(
                                token, deviceId, taskLists).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e(VESIpDxVrXLN.APWP,
                        String.format("createTaskLists: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e(VESIpDxVrXLN.APWP,
                        String.format("createTaskLists json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Any non-empty deletions list is sent whole in one request; nothing here splits a large list
     * into smaller batches.
     */
    TaskListResponse deleteTaskLists(String token, List deletions) {
        if (!deletions.isEmpty()) {
            try {
                Response<TaskListResponse> response =
                        getApi().deleteTaskLists(
                                token, deviceId, deletions).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e("appServerClient",
                        String.format("deleteTaskLists: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e("appServerClient",
                        String.format("deleteTaskLists json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Builds an UpdateTasksRequest from the tasks and the sync context. A null result means the
     * caller got no page, whatever the cause, and even an empty task list is sent.
     */
    TaskSyncPage updateTasks(
            String token,
            List tasks,
            double userId,
            String installDate,
            Double lastSync
    ) {
        try {
            UpdateTasksRequest request = new UpdateTasksRequest(tasks, userId, installDate, lastSync);
            Response<TaskSyncPage> response =
                    getApi().updateTasks(token, deviceId, request).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("updateTasks: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("updateTasks json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Creates tasks in one request and parses the reply as TaskChangeResponse, which deleteTasks
     * shares.
     */
    TaskChangeResponse createTasks(String token, List tasks) {
        if (!tasks.isEmpty()) {
            try {
                Response<TaskChangeResponse> response =
                        getApi().createTasks(
                                token, deviceId, tasks).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e("appServerClient",
                        String.format("createTasks: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e("appServerClient",
                        String.format("createTasks json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * The list has the raw List type, so the compiler checks nothing about its elements, and their
     * runtime types alone decide how Gson writes the body.
     */
    TaskChangeResponse deleteTasks(String token, List deletions) {
        if (!deletions.isEmpty()) {
            try {
                Response<TaskChangeResponse> response =
                        getApi().deleteTasks(
                                token, deviceId, deletions).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e("appServerClient",
                        String.format("deleteTasks: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e("appServerClient",
                        String.format("deleteTasks json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Builds an UpdateSubTasksRequest from the subtasks and the sync context and returns a
     * SubTaskSyncPage.
     */
    SubTaskSyncPage updateSubTasks(
            String token,
            List subtasks,
            double userId,
            String installDate,
            Double lastSync
    ) {
        try {
            UpdateSubTasksRequest request =
                    new UpdateSubTasksRequest(subtasks, userId, installDate, lastSync);
            Response<SubTaskSyncPage> response =
                    getApi().updateSubTasks(token, deviceId, request).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format(SliderStrings.updateSubTasksFormat, e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("updateSubTasks json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Shares SubTaskChangeResponse with createSubTasks; an empty deletions list skips the request
     * and gives null.
     */
    SubTaskChangeResponse deleteSubTasks(String token, List deletions) {
        if (!deletions.isEmpty()) {
            try {
                Response<SubTaskChangeResponse> response =
                        getApi().deleteSubTasks(
                                token, deviceId, deletions).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e("appServerClient",
                        String.format("deleteSubTasks: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e("appServerClient",
                        String.format("deleteSubTasks json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Sends new subtasks as the bare list body; the empty check comes first, so an empty list
     * never calls getApi, and the first call on a fresh instance then builds no Retrofit client.
     */
    SubTaskChangeResponse createSubTasks(String token, List tasks) {
        if (!tasks.isEmpty()) {
            try {
                Response<SubTaskChangeResponse> response =
                        getApi().createSubTasks(
                                token, deviceId, tasks).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e(fqhQEaC.ZwZQCTcrc,
                        String.format("createSubTasks: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e(fqhQEaC.ZwZQCTcrc,
                        String.format("createSubTasks json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Parsed as SubTaskListResponse, like createSubTaskLists; the empty-list guard applies here
     * too.
     */
    SubTaskListResponse deleteSubTaskLists(String token, List deletions) {
        if (!deletions.isEmpty()) {
            try {
                Response<SubTaskListResponse> response =
                        getApi().deleteSubTaskLists(
                                token, deviceId, deletions).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e("appServerClient",
                        String.format("deleteSubTaskLists: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e("appServerClient",
                        String.format("deleteSubTaskLists json error: %s", e.getMessage()));
            }
        }
        return null;
    }

    /**
     * Builds an UpdateSubTaskListsRequest from the subtask lists and the sync context and returns
     * a SubTaskListSyncPage, sending it even when the list is empty.
     */
    SubTaskListSyncPage updateSubTaskLists(
            String token,
            List subtaskLists,
            double userId,
            String installDate,
            Double lastSync
    ) {
        try {
            UpdateSubTaskListsRequest request =
                    new UpdateSubTaskListsRequest(subtaskLists, userId, installDate, lastSync);
            Response<SubTaskListSyncPage> response =
                    getApi().updateSubTaskLists(token, deviceId, request).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("updateSubTaskLists: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("updateSubTaskLists json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Creates subtask lists in one request, with the same empty-list rule and the same reply type
     * as deleteSubTaskLists.
     */
    SubTaskListResponse createSubTaskLists(String token, List subtaskLists) {
        if (!subtaskLists.isEmpty()) {
            try {
                Response<SubTaskListResponse> response =
                        getApi().createSubTaskLists(
                                token, deviceId, subtaskLists).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                Log.e(AppStrings.appServerClientName,
                        String.format("createSubTaskLists: %s", e.getMessage()));
            } catch (JsonParseException e) {
                Log.e(AppStrings.appServerClientName,
                        String.format(BAEERxbLdVL.lSgCegCm, e.getMessage()));
            }
        }
        return null;
    }

    /**
     * This method is public and returns response.body() without checking isSuccessful. Retrofit
     * leaves the body null for a non-2xx reply, so the result matches the other calls.
     */
    public ResponseBody syncComplete(String token, SyncCompleteRequest request) {
        try {
            Response<ResponseBody> response =
                    getApi().syncComplete(token, deviceId, request).execute();
            return response.body();
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("syncComplete: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("syncComplete json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Needs no Google token: only the device id and the request go out, which is why ErrorReporter
     * can call it without signing in. It also returns the body without a status check.
     */
    public ResponseBody reportError(ReportErrorRequest request) {
        try {
            Response<ResponseBody> response =
                    getApi().reportError(deviceId, request).execute();
            return response.body();
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format("reportError: %s", e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("reportError json error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * ServerProbe calls this with a bearer token. That class's null-token case never reaches here,
     * because probeIfSignedIn returns first.
     */
    ProbeResponse probeServer(String token) {
        try {
            Response<ProbeResponse> response =
                    getApi().probe(token, deviceId).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            Log.e("appServerClient",
                    String.format(AppStrings.probeServerFormat, e.getMessage()));
        } catch (JsonParseException e) {
            Log.e("appServerClient",
                    String.format("probeServer json error: %s", e.getMessage()));
        }
        return null;
    }
}
