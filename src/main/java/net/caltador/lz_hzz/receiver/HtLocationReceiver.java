/*
 * On each broadcast, reads the not-yet-uploaded UserTaskLoc rows (upflag 0) for the patrol task
 * named in the intent, turns them into a JSON array of time/longitude/latitude points, and posts
 * them with reportPath. When the server answers ret "0", setDbPathInfo marks rows up to the last
 * sent id as uploaded and deletes uploaded rows. The "flag" extra chooses between draining all
 * pending rows in batches of 300 ("all") and sending one batch.
 */
package net.caltador.lz_hzz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.databean.bean.UserTaskLoc;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.ReportPathJson;
import net.caltador.lz_hzz.helper.DBHelper;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

public class HtLocationReceiver extends BroadcastReceiver {

    private static final String TAG = "HtLocationReceiver";
    /**
     * Assigned in onReceive and read later by setDbPathInfo inside the asynchronous HTTP callback.
     */
    private DbManager db;


    @Override
    public void onReceive(Context context, Intent intent) {

        List<UserTaskLoc> list = new ArrayList<>();

        String patrol_id = intent.getStringExtra("patrol_id");
        String flag = intent.getStringExtra("flag");
        // Defaults to 0 when the extra is absent; passed to the server unchanged.
        long start = intent.getLongExtra("start", 0);

        db = DBHelper.getInstance();

        try {
            WhereBuilder whereBuilder = WhereBuilder.b("taskid", "=", patrol_id)
                    .and("upflag", "=", 0);
            // Counted once before any upload, so the paging below works from this snapshot.
            Long pendingCount = db.selector(UserTaskLoc.class).where(whereBuilder).count();

            if ("all".equals(flag)) {
                // Offset paging over the snapshot count: 650 pending rows give offsets 0, 300 and
                // 600, posting batches of 300, 300 and 50, each as its own request.
                for (long i = 0; i < pendingCount; i += 300) {
                    list = db.selector(UserTaskLoc.class).where(whereBuilder)
                            .orderBy("id").limit(300).offset((int) i).findAll();
                    if (list != null && list.size() > 0) {
                        List<Map<String, Object>> mapList = new ArrayList<>();

                        long id = 0;
                        double pathlength = 0;

                        for (UserTaskLoc ul : list) {
                            Map<String, Object> jsonMap = new HashMap<>();
                            // The date is stored as an epoch-millisecond string. A non-numeric
                            // value makes parseLong throw, and the outer catch then stops all
                            // further batches in this broadcast.
                            jsonMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                    format(Long.parseLong(ul.getDate())));
                            jsonMap.put("LGTD", ul.getLng());
                            jsonMap.put("LATD", ul.getLat());
                            mapList.add(jsonMap);

                            // Rows are ordered by id, so after the loop id holds the batch's
                            // largest id and pathlength holds the last row's value, which is sent
                            // as sumlength.
                            id = ul.getId();
                            pathlength = ul.getPathlength();
                        }

                        reportPath(new Gson().toJson(mapList), id, patrol_id, list.size(), pathlength, flag, start);
                    }
                }
            } else {
                // Single-batch mode takes up to 300 rows when more than 100 are pending, otherwise
                // up to 100. For example, 150 pending sends all 150 and 80 pending sends 80.
                if (pendingCount > 100) {
                    list = db.selector(UserTaskLoc.class).where(whereBuilder).orderBy("id").limit(300).findAll();
                } else {
                    list = db.selector(UserTaskLoc.class).where(whereBuilder).orderBy("id").limit(100).findAll();
                }

                if (list != null && list.size() > 0) {
                    List<Map<String, Object>> mapList = new ArrayList<>();

                    long id = 0;
                    double pathlength = 0;

                    for (UserTaskLoc ul : list) {
                        Map<String, Object> jsonMap = new HashMap<>();
                        jsonMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                format(Long.parseLong(ul.getDate())));
                        jsonMap.put("LGTD", ul.getLng());
                        jsonMap.put("LATD", ul.getLat());
                        mapList.add(jsonMap);

                        id = ul.getId();
                        pathlength = ul.getPathlength();
                    }

                    reportPath(new Gson().toJson(mapList), id, patrol_id, list.size(), pathlength, flag, start);
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list != null) {
            list.clear();
        }
    }


    /**
     * Builds the path upload request. Rows are only marked and deleted after the server confirms,
     * so an error or a non-zero ret leaves them at upflag 0 to be sent again on a later broadcast.
     */
    private void reportPath(String paths, final long id, final String taskid, int count, double length, final String flag, long start) {
        RequestParams params = new RequestParams(InterfaceConfig.RIVER_PATROL_PATH_UP);
        params.addBodyParameter("checkID", taskid);
        params.addBodyParameter("paths", paths);
        params.addBodyParameter("sumlength", String.valueOf(length));
        params.addBodyParameter("start", String.valueOf(start));

        InvokeRequest<ReportPathJson> request = new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onClosePress() {

            }

            @Override
            public void onFinished(boolean success, BaseJson baseJson) {
                ReportPathJson json = (ReportPathJson) baseJson;
                // Both the listener's success flag and ret "0" must hold. This matters for a
                // failed request: baseJson is then null, and the short-circuit avoids
                // dereferencing it.
                if (success && json.getRet().equals("0")) {
                    setDbPathInfo(id, taskid, flag);
                }
            }
        });
        request.post(params, ReportPathJson.class);
    }

    /**
     * Marks every pending row of the task with id up to the last sent id as uploaded, then deletes
     * uploaded rows. In "all" mode the deletion includes that id. Otherwise it stops just below:
     * with last id 120, rows below 120 are deleted and row 120 stays, flagged 1.
     */
    private void setDbPathInfo(long id, String taskid, String flag) {
        try {
            // 更新上传标志
            WhereBuilder whereBuilder = WhereBuilder.b("taskid", "=", taskid)
                    .and("upflag", "=", 0)
                    .and("id", "<=", id);
            KeyValue keyValue = new KeyValue("upflag", "1");
            db.selector(UserTaskLoc.class).where(whereBuilder);
            db.update(UserTaskLoc.class, whereBuilder, keyValue);

            // 删除已上传的数据
            whereBuilder = WhereBuilder.b("taskid", "=", taskid)
                    .and("upflag", "=", 1);
            if ("all".equals(flag))
                whereBuilder.and("id", "<=", id);
            else
                whereBuilder.and("id", "<", id);
            // Database errors here are only printed. Rows that were already flagged but not
            // deleted stay in the table with upflag 1 and are not sent again.
            db.delete(UserTaskLoc.class, whereBuilder);

        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
