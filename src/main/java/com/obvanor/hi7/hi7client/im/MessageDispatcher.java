/*
 * Routes messages to listeners registered under a key built from conversation type, target id and
 * content class, where an empty target or a null class works as a wildcard and
 * ConversationType.NONE matches any type. Registration keeps two maps in step: one from key to
 * weakly held listener wrappers, and one from listener hash code to the keys that listener is
 * registered under, so unregisterListener can reach all of a listener's keys without scanning.
 * dispatchMessage runs on a thread pool and gathers listeners from eight key combinations. It then
 * calls them from highest priority down until one returns true.
 */
package com.obvanor.hi7.hi7client.im;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MessageDispatcher {

    /**
     * Each list is a LinkedList guarded by synchronizing on the list itself, and its entry is
     * dropped once the list becomes empty.
     */
    private ConcurrentHashMap<String,List<ListenerWrapper>> listenersByKey = new ConcurrentHashMap<>(2000);
    /**
     * Keyed by listener hashCode, so distinct listeners with equal hash codes share one key list.
     */
    private ConcurrentHashMap<Integer,List<String>> keysByHash = new ConcurrentHashMap<>(100);
    /**
     * With an unbounded queue the pool never grows past its two core threads, so further
     * dispatches wait in the queue.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor( 2 ,3 , 5000 , TimeUnit.MILLISECONDS , new LinkedBlockingQueue<Runnable>());

    MessageDispatcher(){

    }


    void addListener(ConversationType conversationType, @Nullable String targetId, @Nullable Class<? extends MessageContent> messageContentClass, @Nullable MessageListener listener )
    {
        addPrioritizedListener(conversationType,targetId,messageContentClass,listener,0);
    }

    /**
     * A null listener is ignored. If an equal listener is already stored under this key, only its
     * priority is overwritten and it returns early, so the key is not added to keysByHash a second
     * time.
     */
    void addPrioritizedListener(ConversationType conversationType, @Nullable String targetId, @Nullable Class<? extends MessageContent> messageContentClass, @Nullable MessageListener listener , int priority )
    {
        if( listener == null)
        {
            return ;
        }

        String key = buildKey(conversationType,targetId,messageContentClass);
        List<ListenerWrapper> listeners = listenersByKey.get(key);
        if( listeners == null )
        {
            listeners = new LinkedList<>();
            listenersByKey.put(key,listeners);
        }

        synchronized (listeners)
        {
            ListenerWrapper wrapper = new ListenerWrapper(listener,priority);
            // indexOf relies on ListenerWrapper.equals, which compares the referenced listeners
            // and not the wrappers.
            int index = listeners.indexOf(wrapper);
            if( index != -1 )
            {
                ListenerWrapper w = listeners.get(index);
                w.priority = priority ;
                return ;
            }
            listeners.add(wrapper);

        }

        int hashValue = listener.hashCode();
        List<String> keys = keysByHash.get(hashValue);
        if( keys == null )
        {
            keys = new LinkedList<>();
            keysByHash.put(hashValue,keys);
        }

        synchronized (keys)
        {
            keys.add(key);
        }

    }

    /**
     * Keys must match exactly: a null targetId removes only wildcard-target registrations. A null
     * listener clears every listener under this key and unlinks the key from each one's hash entry
     * through its stored hash.
     */
    void removeListener(ConversationType conversationType, @Nullable String targetId, @Nullable Class<? extends MessageContent> messageContentClass, @Nullable MessageListener listener )
    {
        String key = buildKey(conversationType,targetId,messageContentClass);
        List<ListenerWrapper> listeners = listenersByKey.get(key);
        if( listeners != null )
        {
            synchronized (listeners)
            {
                if( listener == null )
                {
                    for (ListenerWrapper wrapper : listeners) {
                        removeKey(wrapper.getHash(), key);
                    }
                    listeners.clear();
                }
                else
                {
                    listeners.remove(new ListenerWrapper(listener,0));
                    removeKey(listener.hashCode(),key);
                }

                if( listeners.size() == 0 )
                    listenersByKey.remove(key);
            }
        }
    }

    /**
     * Takes the whole hash entry out first, then removes the wrapper from every key list it named,
     * dropping lists that become empty.
     */
    void unregisterListener( @NonNull MessageListener listener )
    {
        int hashValue = listener.hashCode();
        List<String> keys = keysByHash.remove(hashValue);
        if( keys == null )
            return ;

        ListenerWrapper wrapper = new ListenerWrapper(listener,0);

        synchronized (keys)
        {
            for (String key : keys) {
                List<ListenerWrapper> listeners = listenersByKey.get(key);
                if( listeners == null )
                    continue;
                synchronized (listeners)
                {
                    listeners.remove(wrapper);
                    if( listeners.size() == 0 )
                        listenersByKey.remove(key);
                }
            }
        }
    }

    /**
     * Tasks already running have copied their listeners into their own lists, so they still notify
     * them.
     */
    void clearAll()
    {
        listenersByKey.clear();
        keysByHash.clear();
    }

    /**
     * Removes one occurrence of the key, matching one registration added in
     * addPrioritizedListener.
     */
    private void removeKey(int listenHash , String key )
    {
        List<String> keys = keysByHash.get(listenHash);
        if( keys != null )
            synchronized (keys)
            {
                keys.remove(key);
            }
    }

    /**
     * A null or empty target becomes "" and a null class becomes "none". For a type whose
     * getName() is T, target "u1" and no class, the key is "T-u1-none"; with no target it is
     * "T--none".
     */
    private String buildKey(ConversationType conversationType, @Nullable String targetId, @Nullable Class<? extends MessageContent> messageContentClass)
    {
        if(TextUtils.isEmpty(targetId))
            targetId = "";

        String messageContentClassString = messageContentClass == null ? "none" : messageContentClass.getName() ;

        return String.format("%s-%s-%s",conversationType.getName(),targetId,messageContentClassString);
    }



    /**
     * Always returns false at once, because the listeners run later on the executor and their
     * results never reach the caller.
     */
    boolean dispatchMessage(final Message message,final int operation)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>();
                // The message content must be non-null, since its class name forms the third key
                // part. The lookups go from the most specific key to the most general.
                String key = buildKey(message.getConversationType(),message.getTargetId(),message.getContent().getClass());
                collectListeners(listeners,key);

                key = buildKey(message.getConversationType(),message.getTargetId(),null);
                collectListeners(listeners,key);
                key = buildKey(message.getConversationType(),null,message.getContent().getClass());
                collectListeners(listeners,key);
                key = buildKey(message.getConversationType(),null,null);
                collectListeners(listeners,key);


                // The same four lookups under NONE, so listeners registered with that type receive
                // messages of every conversation type.
                key = buildKey(ConversationType.NONE,message.getTargetId(),message.getContent().getClass());
                collectListeners(listeners,key);
                key = buildKey(ConversationType.NONE,message.getTargetId(),null);
                collectListeners(listeners,key);
                key = buildKey(ConversationType.NONE,null,message.getContent().getClass());
                collectListeners(listeners,key);
                key = buildKey(ConversationType.NONE,null,null);
                collectListeners(listeners,key);

                notifyListeners( listeners , message, operation );
            }
        });
        return false;
    }

    /**
     * Merges the listeners under one key into the gathered list. A listener found under several
     * keys appears once, with the largest priority seen, because the existing entry's priority is
     * raised instead of adding a duplicate.
     */
    private void collectListeners(List<ListenerWrapper> listeners,String key)
    {
        List<ListenerWrapper> newListeners = listenersByKey.get(key);
        if( newListeners != null )
        {
            synchronized (newListeners)
            {
                // The registry list stays locked while it is read, so concurrent add or remove
                // calls on the same key wait until the copy is done.
                for (int i = 0, len = newListeners.size(); i < len; i++)
                {
                    ListenerWrapper wrapper = newListeners.get(i);
                    int index = listeners.indexOf(wrapper);
                    if( index != -1 )
                    {
                        ListenerWrapper oldWrapper = listeners.get(index);
                        if( oldWrapper.priority < wrapper.priority )
                            oldWrapper.priority = wrapper.priority;
                    }
                    else
                        listeners.add(wrapper);
                }


            }
        }

    }

    /**
     * Returns true once a listener consumes the message, and false if none does or the list is
     * empty.
     */
    private boolean notifyListeners(@NonNull List<ListenerWrapper> listeners,Message message,int operation)
    {
        int size = listeners.size();
        if( size == 0 )
            return false;

        // Collections.sort is stable, so listeners with equal priority keep their collection
        // order, with more specific keys first.
        Collections.sort(listeners, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPriority((ListenerWrapper)o1, (ListenerWrapper)o2);
            }

            public int compareByPriority(ListenerWrapper l1,ListenerWrapper l2)
            {
                 // Sorts in descending order: priorities 0, 5, 2 are called as 5, 2, 0.
                 return l1.priority < l2.priority  ? 1 : (l1.priority > l2.priority ? -1 : 0 );
            }
        });


        for (int i = 0; i < size; i++) {
            ListenerWrapper l = listeners.get(i);
            MessageListener ml = l.getListener();
            // Listeners already reclaimed by the garbage collector give null and are skipped.
            if( ml != null && ml.onMessage(message,operation))
                return true;
        }
        return false;
    }

    public interface MessageListener{
        /**
         * 接收消息。
         * @param message 收到的消息实体。
         * @param operation 分发时传入的操作参数。
         * @return 返回消息是否处理；返回 true 时不再通知后续监听者。
         */
        boolean onMessage(Message message,int operation);
    }

    /**
     * Holds the listener weakly, so registration does not keep it alive. The hash is captured when
     * the wrapper is built so the keysByHash entry can still be found after the listener is
     * collected.
     */
    private static class ListenerWrapper
    {
        private WeakReference<MessageListener> listenerRef;
        private int priority;
        private int hash;

        ListenerWrapper(MessageListener l,int p)
        {
            listenerRef = new WeakReference<MessageListener>(l);
            priority = p ;
            hash = l.hashCode();
        }

         MessageListener getListener()
        {
            return listenerRef != null ?  listenerRef.get() : null ;
        }

        int getHash()
        {
            return hash;
        }

        /**
         * Accepts either a wrapper or a bare listener. Two wrappers whose listeners have both been
         * collected compare equal, since null == null.
         */
        @Override
        public boolean equals(Object o) {
            MessageListener l1 = getListener();
            MessageListener l2 = o instanceof MessageListener ? (MessageListener)o : (o instanceof ListenerWrapper ? ((ListenerWrapper)o).getListener() : null);
            return l1 == l2 ? true : ( l1 != null ? l1.equals(l2) : false );
        }
    }
}
