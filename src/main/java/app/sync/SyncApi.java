/*
 * Declares the Retrofit HTTP endpoints for account, purchase, error reporting and sync traffic;
 * Retrofit generates the implementation, and each method returns a Call that does nothing until it
 * is executed or enqueued. Every method sends a Device-Uuid header, and every method except
 * createUser and reportError also sends an Authorization header. Paths are relative to the base
 * URL set on the Retrofit instance. Sync uses two styles: PUT endpoints take a request object and
 * mostly return a sync page type, while POST and DELETE endpoints take a bare list of entities.
 */
package app.sync;

import responses.InviteResponse;
import responses.LifetimeResponse;
import responses.ProbeResponse;
import responses.SubTaskChangeResponse;
import responses.SubTaskListResponse;
import responses.SubTaskListSyncPage;
import responses.SubTaskSyncPage;
import responses.SubscriptionResponse;
import responses.TagChangeResponse;
import responses.TagResponse;
import responses.TaskChangeResponse;
import responses.TaskListResponse;
import responses.TaskListSyncPage;
import responses.TaskSyncPage;
import responses.UserResponse;

import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.Tag;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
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

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface SyncApi {
    /**
     * Takes no Authorization header; the only inputs are the device UUID and the request body.
     */
    @POST("users")
    Call<UserResponse> createUser(@Header("Device-Uuid") String deviceUuid, @Body CreateUserRequest request);

    /**
     * Uses the same path as createUser; the HTTP method alone selects reading instead of creating.
     */
    @GET("users")
    Call<UserResponse> getUser(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid);

    /**
     * Declared with the generic HTTP annotation as a DELETE without a body; the raw ResponseBody
     * is returned unparsed.
     */
    @HTTP(method = "DELETE", path = "users")
    Call<ResponseBody> deleteUser(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid);

    /**
     * A header-only GET; the answer is parsed into ProbeResponse.
     */
    @GET("probe")
    Call<ProbeResponse> probe(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid);

    @GET("invite")
    Call<InviteResponse> getInvite(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid);

    /**
     * Lifetime and subscription updates both POST a request object with the auth and device
     * headers and return their own response types.
     */
    @POST("lifetime")
    Call<LifetimeResponse> updateLifetime(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body UpdateLifetimeRequest request);

    @POST("subscription")
    Call<SubscriptionResponse> updateSubscription(@Header("Authorization") String authToken,
                                                  @Header("Device-Uuid") String deviceUuid,
                                                  @Body UpdateSubscriptionRequest request);

    /**
     * PUT sync endpoints send local changes wrapped in a request object and get back a page type
     * for that entity kind.
     */
    @PUT("tasks")
    Call<TaskSyncPage> updateTasks(@Header("Authorization") String authToken,
                                   @Header("Device-Uuid") String deviceUuid,
                                   @Body UpdateTasksRequest request);

    @PUT("subtasks")
    Call<SubTaskSyncPage> updateSubTasks(@Header("Authorization") String authToken,
                                         @Header("Device-Uuid") String deviceUuid,
                                         @Body UpdateSubTasksRequest request);

    /**
     * Unlike the other PUT endpoints here, this one returns TagResponse instead of a sync page
     * type.
     */
    @PUT("tags")
    Call<TagResponse> updateTags(@Header("Authorization") String authToken,
                                 @Header("Device-Uuid") String deviceUuid,
                                 @Body UpdateTagsRequest request);

    @PUT("tasklists")
    Call<TaskListSyncPage> updateTaskLists(@Header("Authorization") String authToken,
                                           @Header("Device-Uuid") String deviceUuid,
                                           @Body UpdateTaskListsRequest request);

    @PUT("subtasklists")
    Call<SubTaskListSyncPage> updateSubTaskLists(@Header("Authorization") String authToken,
                                                 @Header("Device-Uuid") String deviceUuid,
                                                 @Body UpdateSubTaskListsRequest request);

    /**
     * Create endpoints POST the entity list itself as the JSON body, with no wrapper request
     * object.
     */
    @POST("tasks")
    Call<TaskChangeResponse> createTasks(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<Task> tasks);

    /**
     * Retrofit's plain DELETE annotation cannot carry a Body parameter, so each delete endpoint
     * uses HTTP with hasBody = true to send the list of entities to remove.
     */
    @HTTP(method = "DELETE", path = "tasks", hasBody = true)
    Call<TaskChangeResponse> deleteTasks(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<Task> tasks);

    @POST("subtasks")
    Call<SubTaskChangeResponse> createSubTasks(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<SubTask> subTasks);

    @HTTP(method = "DELETE", path = "subtasks", hasBody = true)
    Call<SubTaskChangeResponse> deleteSubTasks(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<SubTask> subTasks);

    @POST("subtasklists")
    Call<SubTaskListResponse> createSubTaskLists(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<SubTaskList> subTaskLists);

    @HTTP(method = "DELETE", path = "subtasklists", hasBody = true)
    Call<SubTaskListResponse> deleteSubTaskLists(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<SubTaskList> subTaskLists);

    @POST("tasklists")
    Call<TaskListResponse> createTaskLists(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<TaskList> taskLists);

    @HTTP(method = "DELETE", path = "tasklists", hasBody = true)
    Call<TaskListResponse> deleteTaskLists(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<TaskList> taskLists);

    @POST("tags")
    Call<TagChangeResponse> createTags(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<Tag> tags);

    @HTTP(method = "DELETE", path = "tags", hasBody = true)
    Call<TagChangeResponse> deleteTags(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body List<Tag> tags);

    /**
     * Returns the raw ResponseBody, so callers get no parsed fields back.
     */
    @POST("sync_complete")
    Call<ResponseBody> syncComplete(@Header("Authorization") String authToken, @Header("Device-Uuid") String deviceUuid, @Body SyncCompleteRequest request);

    /**
     * Like createUser, this endpoint has no Authorization header, so an error report needs only a
     * device UUID and the request body.
     */
    @POST("error")
    Call<ResponseBody> reportError(@Header("Device-Uuid") String deviceUuid, @Body ReportErrorRequest request);
}
