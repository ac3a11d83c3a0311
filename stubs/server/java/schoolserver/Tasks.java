/*
 * The replacement school server's task endpoints: add a task for chosen executors (with a
 * one-time form token; sent by NewTaskActivity), the lists by state, a task's detail (opening it
 * marks it read for me), marking my execution complete or not, and who has completed / read. An
 * execution's id is the app's executeId.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Tasks {

    private Tasks() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/task/add", request -> {
            Store.User me = request.user();
            if (!store.useFormToken(request.get("FORM_TOKEN"), me.id)) {
                throw new SchoolServer.ApiError("表单已失效，请重新提交");
            }
            long end = Store.millis(request.get("endTime"));
            if (end < 0) {
                throw new SchoolServer.ApiError("请选择截止时间");
            }
            Store.Task task = new Store.Task();
            task.id = store.newId();
            task.creatorId = me.id;
            task.content = request.get("content");
            task.endTime = end;
            task.remindType = request.get("remindType");
            task.createTime = System.currentTimeMillis();
            store.tasks.add(task);
            for (String userId : Store.ids(request.get("idList"))) {
                Store.Execution execution = new Store.Execution();
                execution.id = store.newId();
                execution.taskId = task.id;
                execution.userId = userId;
                store.executions.add(execution);
                store.notify(userId, "TASK", task.content, "", task.createTime);
            }
            return Account.fields();
        });
        server.on("/open/api/task/list", request -> {
            String me = request.user().id;
            String status = request.get("status");
            List<Store.Task> found = new ArrayList<>();
            for (Store.Task task : store.tasks) {
                Store.Execution mine = mine(store, task, me);
                boolean listed;
                switch (status) {
                    case "1": listed = mine != null && !mine.completed; break;
                    case "2": listed = mine != null && mine.completed; break;
                    case "3": listed = task.creatorId.equals(me); break;
                    default: listed = mine != null; break;
                }
                if (listed) {
                    found.add(task);
                }
            }
            found.sort(Comparator.comparingLong((Store.Task t) -> t.createTime).reversed());
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (Store.Task task : Store.page(found, request.getInt("page", 1), request.getInt("rows", 10))) {
                Store.Execution mine = mine(store, task, me);
                Map<String, Object> counts = counts(store, task);
                boolean completed = mine != null ? mine.completed : counts.get("completeNum").equals(counts.get("totalNum"));
                Map<String, Object> row = Account.fields("taskId", task.id, "executeId", mine == null ? "" : mine.id,
                        "content", task.content, "endTime", String.valueOf(task.endTime),
                        "createTime", String.valueOf(task.createTime), "completed", completed, "self", mine != null,
                        "type", task.creatorId.equals(me) ? 1 : 2);
                row.putAll(counts);
                tasks.add(row);
            }
            return Account.fields("tasks", tasks);
        });
        server.on("/open/api/task/detail", request -> {
            String me = request.user().id;
            Store.Task task = task(store, request.get("id"));
            Store.Execution mine = mine(store, task, me);
            if (mine != null) {
                mine.read = true;
            }
            List<Map<String, Object>> executors = new ArrayList<>();
            for (Store.Execution execution : store.executionsOf(task.id)) {
                executors.add(Account.fields("id", execution.userId, "name", store.nameOf(execution.userId)));
            }
            Map<String, Object> out = counts(store, task);
            out.putAll(Account.fields("id", task.id, "content", task.content, "endTime", String.valueOf(task.endTime),
                    "createTime", String.valueOf(task.createTime), "isSender", task.creatorId.equals(me),
                    "isRead", mine != null && mine.read, "isCompleted", mine == null ? "" : String.valueOf(mine.completed),
                    "executeId", mine == null ? "" : mine.id, "executors", executors));
            return Account.fields("task", out);
        });
        server.on("/open/api/task/complete/do", request -> complete(store, request, true));
        server.on("/open/api/task/complete/cancel", request -> complete(store, request, false));
        server.on("/open/api/task/complete", request -> states(store, request, true));
        server.on("/open/api/task/read", request -> states(store, request, false));
    }

    private static Store.Task task(Store store, String id) throws SchoolServer.ApiError {
        Store.Task task = store.task(id);
        if (task == null) {
            throw new SchoolServer.ApiError("任务不存在");
        }
        return task;
    }

    /** My execution of a task, or null. */
    static Store.Execution mine(Store store, Store.Task task, String userId) {
        for (Store.Execution execution : store.executionsOf(task.id)) {
            if (execution.userId.equals(userId)) {
                return execution;
            }
        }
        return null;
    }

    private static Map<String, Object> counts(Store store, Store.Task task) {
        int read = 0;
        int completed = 0;
        List<Store.Execution> all = store.executionsOf(task.id);
        for (Store.Execution execution : all) {
            read += execution.read ? 1 : 0;
            completed += execution.completed ? 1 : 0;
        }
        return Account.fields("totalNum", all.size(), "readNum", read, "completeNum", completed);
    }

    private static Map<String, Object> complete(Store store, SchoolServer.Request request, boolean completed)
            throws SchoolServer.ApiError {
        String me = request.user().id;
        for (Store.Execution execution : store.executions) {
            if (execution.id.equals(request.get("executeId")) && execution.userId.equals(me)) {
                execution.completed = completed;
                execution.read = true;
                return Account.fields();
            }
        }
        throw new SchoolServer.ApiError("您不是任务执行人");
    }

    /** Each executor with flag = completed or read. */
    private static Map<String, Object> states(Store store, SchoolServer.Request request, boolean completed)
            throws SchoolServer.ApiError {
        request.user();
        Store.Task task = task(store, request.get("taskId"));
        List<Map<String, Object>> executors = new ArrayList<>();
        for (Store.Execution execution : store.executionsOf(task.id)) {
            Store.User user = store.user(execution.userId);
            executors.add(Account.fields("userId", execution.userId, "name", user == null ? "" : user.name,
                    "headImage", user == null ? "" : user.headImage, "flag", completed ? execution.completed : execution.read));
        }
        return Account.fields("data", Account.fields("executors", executors));
    }
}
