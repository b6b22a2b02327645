/*
 * Mutable message with a kind code in what and optional int, long and object arguments. equals and
 * hashCode cover all four fields, so equal events also hash alike.
 */
package com.obvanor.hi7.foundation.app;

public class EventBusEvent implements Cloneable {
    public static final int EVENT_NONE = 0;
    public int intArg;
    public long longArg;
    public Object objArg;
    public int what;

    public EventBusEvent() {
    }

    public EventBusEvent(int what) {
        this.what = what;
    }

    public EventBusEvent(int what, int intArg) {
        this.what = what;
        this.intArg = intArg;
    }

    public EventBusEvent(int what, long longArg) {
        this.what = what;
        this.longArg = longArg;
    }

    public EventBusEvent(int what, Object objArg) {
        this.what = what;
        this.objArg = objArg;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone already copies each field shallowly, so the object argument is shared and
        // not copied.
        EventBusEvent clone = (EventBusEvent) super.clone();
        clone.what = this.what;
        clone.objArg = this.objArg;
        clone.intArg = this.intArg;
        clone.longArg = this.longArg;
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires exactly the same class, so a subclass instance never equals a base event; two
        // null object arguments count as equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventBusEvent that = (EventBusEvent) obj;
        if (this.what != that.what || this.intArg != that.intArg || this.longArg != that.longArg) {
            return false;
        }
        if (this.objArg == null || that.objArg == null) {
            return this.objArg == null && that.objArg == null;
        } else {
            return this.objArg.equals(that.objArg);
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier and folds the long's high and low
        // halves by XOR.
        int result = this.what;
        result = 31 * result + this.intArg;
        result = 31 * result + (int) (this.longArg ^ (this.longArg >>> 32));
        result = 31 * result + (this.objArg != null ? this.objArg.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // arg1 is intArg and arg2 is longArg, for example
        // EventBusEvent,what=3,obj=null,arg1=0,arg2=0.
        String str = "%s,what=%d,obj=%s,arg1=%d,arg2=%d";
        Object[] objArr = new Object[5];
        objArr[0] = getClass().getSimpleName();
        objArr[1] = Integer.valueOf(this.what);
        objArr[2] = this.objArg != null ? this.objArg.toString() : "null";
        objArr[3] = Integer.valueOf(this.intArg);
        objArr[4] = Long.valueOf(this.longArg);
        return String.format(str, objArr);
    }
}
