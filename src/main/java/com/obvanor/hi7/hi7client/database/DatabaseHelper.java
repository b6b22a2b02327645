/*
 * Opens a separate OrmLite SQLite database for each account and keeps its schema current.
 * getInstance reads the logged-in user id on every call and replaces the cached helper when that
 * id changes. The new helper opens the file named by buildDatabaseName. A brand-new file gets
 * every table from createAllTables. A file stored at an older version goes through onUpgrade,
 * whose cases fall through from the stored version so each later step also runs. Each step catches
 * and logs its own SQLException, so the database still opens with whatever steps succeeded.
 */
package com.obvanor.hi7.hi7client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obvanor.hi7.hi7client.activity.information.book.entity.BookEntity;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;
import com.obvanor.hi7.hi7client.activity.information.movie.MovieEntity;
import com.obvanor.hi7.hi7client.activity.information.music.MusicEntity;
import com.obvanor.hi7.hi7client.activity.information.mytag.MyTagEntity;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.entity.Conversation;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.NotifyCommentEntity;
import com.obvanor.hi7.hi7client.entity.SyncHelloMesEntity;
import com.obvanor.hi7.hi7client.entity.SyncLabelEntity;
import com.obvanor.hi7.hi7client.entity.SyncQuestionEntity;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.sql.SQLException;

/**
 * 数据库迁移
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper when a helper is built. Raising it makes onUpgrade run for older
     * files, so a new upgrade case and the matching createAllTables entry must be added together.
     */
    public static int version = 6;
    /**
     * This field and cachedUserId are shared static state, read and written only inside the
     * class-level lock of getInstance.
     */
    private static DatabaseHelper instance;
    //当前用户
    private static String cachedUserId;

    /**
     * Private so that only getInstance builds helpers. The null argument means the default cursor
     * factory.
     */
    private DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, version);
    }

    /**
     * Builds a new helper whenever the session's user differs from the cached one, so callers
     * get the database of the current account.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        // Example: the cached id is "42" and the session now holds user 43. TextUtils.equals
        // returns false, so a new helper is built for hi7ClientIM_43_version_1.db and replaces the
        // cached one.
        String userId = String.valueOf(SessionManager.getInstance().getAccount().getUserIdAsLong());
        if (instance == null || !TextUtils.equals(cachedUserId, userId)) {
            cachedUserId = userId;
            // buildDatabaseName reads the session again rather than using userId, so both reads
            // must see the same account.
            instance = new DatabaseHelper(context, buildDatabaseName());
        }
        return instance;
    }

    /**
     * 生成数据库名称
     */
    private static String buildDatabaseName() {
        // The file is keyed on the numeric user id. For example, user 42 gives "hi7ClientIM_42_version_1.db". The "version_1" text is fixed
        // and is not the schema version.
        return String.format("hi7ClientIM_%d_version_1.db",
                SessionManager.getInstance().getAccount().getUserIdAsLong());
    }

    /**
     * SQLiteOpenHelper calls this only when the file does not exist yet. The tables are built
     * straight at the latest schema and onUpgrade is skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createAllTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        // There is no break, so execution starts at the stored version's case and runs every later
        // case. For example, a version 3 file runs the steps for 3, 4 and 5, then default returns.
        // Versions 1 and 2 share the first step, and any other value goes straight to default.
        switch (oldVersion) {
            case 1:
            case 2:
                // Each step has its own try. A failure, such as an ALTER on a column that already
                // exists, skips the rest of that step only, and the later cases still run.
                try {
                    TableUtils.createTable(connectionSource, NotifyCommentEntity.class);
                    TableUtils.createTable(connectionSource, SyncQuestionEntity.class);
                    TableUtils.createTable(connectionSource, SyncLabelEntity.class);
                    TableUtils.createTable(connectionSource, SyncHelloMesEntity.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            case 3:
                try {
                    TableUtils.createTable(connectionSource, Group.GroupUserInfo.class);
                    Dao<UserInfo, ?> userInfoDao = getDao(UserInfo.class);
                    // ADD COLUMN only appends. Existing rows read null for the new column, except
                    // where a DEFAULT is given, as with isPrivate below, where existing groups
                    // read 1.
                    userInfoDao.executeRaw("ALTER TABLE " + userInfoDao.getTableName() + " ADD COLUMN imAccount TEXT");
                    Dao<Group, ?> groupDao = getDao(Group.class);
                    String groupTableName = groupDao.getTableName();
                    groupDao.executeRaw("ALTER TABLE '" + groupTableName + "' ADD COLUMN imAccount TEXT");
                    groupDao.executeRaw("ALTER TABLE '" + groupTableName + "' ADD COLUMN isPrivate INTEGER DEFAULT 1");
                } catch (SQLException e) {
                    com.orhanobut.logger.Logger.e("数据库升级异常 = " + e.getMessage());
                    e.printStackTrace();
                }

            case 4:
                try {
                    Dao<UserInfo, ?> userInfoDao = getDao(UserInfo.class);
                    // This step names the table literally, while the step above asks the Dao for
                    // the name.
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN birthday VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN profession VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN city VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN regionName VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN hobbyBook VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN industryId VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN horoscope VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN hobbyMusic VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN regionId VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN company VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN tag VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN schoolName VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN hobbyMovie VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN age VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN userImg VARCHAR");
                    userInfoDao.executeRaw("ALTER TABLE UserInfo ADD COLUMN profilePercentage VARCHAR");
                    // These tables are created after the sixteen ALTERs in the same try, so a
                    // failed ALTER leaves them uncreated until a later open.
                    TableUtils.createTable(connectionSource, ProfessionTypeEntity.class);
                    TableUtils.createTable(connectionSource, ProfessionTypeEntity.ProfessionDetailTypeEntity.class);
                    TableUtils.createTable(connectionSource, BookEntity.class);
                    TableUtils.createTable(connectionSource, MusicEntity.class);
                    TableUtils.createTable(connectionSource, MovieEntity.class);
                    TableUtils.createTable(connectionSource, MyTagEntity.class);
                    TableUtils.createTable(connectionSource, SchoolEntity.class);

                } catch (SQLException e) {
                    com.orhanobut.logger.Logger.e("数据库升级到5异常call:Sam = " + e.getMessage());
                    e.printStackTrace();
                }
            case 5:
                try {
                    //新建黑名单数据库
                    TableUtils.createTable(connectionSource, Group.GroupBlackListEntity.class);
                    // Both new group columns are VARCHAR with no default, so existing groups read
                    // null for the announcement and the pending join-request value.
                    Dao<Group, ?> groupDao = getDao(Group.class);
                    String groupTableName = groupDao.getTableName();
                    groupDao.executeRaw("ALTER TABLE '" + groupTableName + "' ADD COLUMN announcement VARCHAR");
                    //加群申请通知进数据库
                    groupDao.executeRaw("ALTER TABLE '" + groupTableName + "' ADD COLUMN unReadGroupRequest VARCHAR");
                } catch (SQLException e) {
                    com.orhanobut.logger.Logger.e("数据库升级到6异常call:Sam = " + e.getMessage());
                    e.printStackTrace();
                }
            // Reached after case 5 falls through, and directly for any stored version the switch
            // does not list.
            default:
                return;
        }
    }

    /**
     * 创建所有表
     */
    private void createAllTables() {
        // Fresh files never run onUpgrade, so this list of 19 entity tables must cover every table
        // the upgrade steps add. Their columns come straight from the entity classes, not from the
        // ALTER statements. One try covers the whole list, so a failure skips every table after
        // it.
        try {
            TableUtils.createTable(connectionSource, UserInfo.class);
            TableUtils.createTable(connectionSource, Group.class);
            TableUtils.createTable(connectionSource, Group.GroupUserInfo.class);
            TableUtils.createTable(connectionSource, Conversation.class);
            TableUtils.createTable(connectionSource, ExpressionEntity.class);
            TableUtils.createTable(connectionSource, ContactInfo.class);
            TableUtils.createTable(connectionSource, ContactCardEntity.class);
            TableUtils.createTable(connectionSource, SyncQuestionEntity.class);
            TableUtils.createTable(connectionSource, SyncLabelEntity.class);
            TableUtils.createTable(connectionSource, SyncHelloMesEntity.class);
            TableUtils.createTable(connectionSource, NotifyCommentEntity.class);
            TableUtils.createTable(connectionSource, ProfessionTypeEntity.class);
            TableUtils.createTable(connectionSource, ProfessionTypeEntity.ProfessionDetailTypeEntity.class);
            TableUtils.createTable(connectionSource, BookEntity.class);
            TableUtils.createTable(connectionSource, MusicEntity.class);
            TableUtils.createTable(connectionSource, MovieEntity.class);
            TableUtils.createTable(connectionSource, MyTagEntity.class);
            TableUtils.createTable(connectionSource, SchoolEntity.class);
            TableUtils.createTable(connectionSource, Group.GroupBlackListEntity.class); //新建群黑名单表

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
