/*
 * Date entry ordered by its numeric date field: earlier values sort first and equal values compare
 * as 0. The comparison does not subtract, so large long gaps cannot overflow the int result.
 */
package com.obvanor.hi7.hi7client.ui.calendar;

public class WorkDateBean implements Comparable<WorkDateBean> {
    public String dateS;
    public long date;
    public boolean isMeAdd;
    public int workId;// 作品编号

    @Override
    public int compareTo(WorkDateBean workDateBean) {
        return this.date > (workDateBean.date) ? 1 : (this.date < (workDateBean.date) ? -1 : 0);
    }
}
