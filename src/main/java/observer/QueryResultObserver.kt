package observer

/**
 * A channel's result-query task, as ChannelManager.getChannelResultObserver hands it out
 * (the poll provider creates a QueryChannelResultObserver; callers cast to it for the query).
 */
interface QueryResultObserver : androidx.lifecycle.DefaultLifecycleObserver
