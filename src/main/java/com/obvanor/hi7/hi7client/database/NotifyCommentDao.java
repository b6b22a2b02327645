/*
 * Stores comment notifications keyed by commentId, each with an integer localStatus. The
 * synchronous methods save (create or update), change a status, clear the table and query it. The
 * two async loaders run findAllComments or findByLocalStatus on a GlobalThreadQueue worker and
 * pass the list to a DataCallback in onPostExecute. SQL errors are printed and reads return an
 * empty list, so the callbacks only ever receive onSuccess.
 */
package com.obvanor.hi7.hi7client.database;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.NotifyCommentEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyCommentDao {

    private Dao<NotifyCommentEntity, String> dao;

    public NotifyCommentDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(NotifyCommentEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveComment(NotifyCommentEntity entity) {
        try {
            // The commentId serves as the key for the lookup; when a row exists, update overwrites
            // every column with the passed entity's values, localStatus included.
            NotifyCommentEntity existing = dao.queryForId(entity.getCommentId());
            if (existing == null) {
                dao.create(entity);
            } else {
                dao.update(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void updateLocalStatus(NotifyCommentEntity entity, int localStatus) {
        try {
            UpdateBuilder<NotifyCommentEntity, String> builder = dao.updateBuilder();
            // Only commentId is read from the entity; for example, updateLocalStatus(e, 1) sets
            // localStatus to 1 on that one row and changes nothing else.
            builder.where().eq("commentId", entity.getCommentId());
            builder.updateColumnValue("localStatus", localStatus);
            PreparedUpdate<NotifyCommentEntity> preparedUpdate = builder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearComments() {
        try {
            // All rows are read and then deleted by entity, so a row inserted between the two
            // calls remains.
            List<NotifyCommentEntity> list = dao.queryForAll();
            dao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<NotifyCommentEntity> findAllComments() {
        List<NotifyCommentEntity> list = null;
        try {
            list = dao.queryForAll();
            // A null result falls through to the empty list returned below.
            if (list != null) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<NotifyCommentEntity> findByLocalStatus(int localStatus) {
        List<NotifyCommentEntity> list;
        try {
            QueryBuilder<NotifyCommentEntity, String> builder = dao.queryBuilder();
            // Only rows whose localStatus exactly equals the argument are returned.
            builder.where().eq("localStatus", localStatus);
            PreparedQuery<NotifyCommentEntity> query = builder.prepare();
            list = dao.query(query);
            if (list != null) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 异步加载所有评论
     *
     * @param callback 回调
     */
    public void loadAllCommentsAsync(final DataCallback<List<NotifyCommentEntity>, Exception> callback) {
        // The task is posted with a null param, and doInBackground ignores it.
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object param) {
                return loadInBackground(param);
            }

            @Override
            protected void onPostExecute(@Nullable Object param) {
                // The value is cast, unchecked, to the list type that loadInBackground returns.
                List<NotifyCommentEntity> commentEntities = (List<NotifyCommentEntity>) param;
                deliverResult(commentEntities);
            }

            @Nullable
            protected List<NotifyCommentEntity> loadInBackground(@Nullable Object param) {
                return findAllComments();
            }

            protected void deliverResult(@Nullable List<NotifyCommentEntity> data) {
                // With a null callback the load still runs, but its result is discarded.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 异步加载指定状态的评论
     *
     * @param localStatus 本地状态
     * @param callback    回调
     */
    public void loadCommentsByStatusAsync(final int localStatus, final DataCallback<List<NotifyCommentEntity>, Exception> callback) {
        // localStatus is captured as final, so the task filters on the value passed at call time.
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object param) {
                return loadInBackground(param);
            }

            @Override
            protected void onPostExecute(@Nullable Object param) {
                // Unchecked cast back to the list produced by findByLocalStatus.
                List<NotifyCommentEntity> commentEntities = (List<NotifyCommentEntity>) param;
                deliverResult(commentEntities);
            }

            @Nullable
            protected List<NotifyCommentEntity> loadInBackground(@Nullable Object param) {
                return findByLocalStatus(localStatus);
            }

            protected void deliverResult(@Nullable List<NotifyCommentEntity> data) {
                // Errors never reach here as failures; a failed query arrives as an empty list
                // through onSuccess.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

}
