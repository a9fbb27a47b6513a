/*
 * Holds an executor, dispatcher, cache, listener and registry, each stored by the constructor as
 * given in a public final field; no other behavior is defined here.
 */
package app.scheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import runtime.LoggerOwner;

import dispatch.Dispatcher;

import storage.Cache;

import backends.Registry;

public final class TaskScheduler implements Worker {

  /**
   * Named after LoggerOwner, not this class, so records go to that logger's name.
   */
  public static final Logger LOGGER = Logger.getLogger(LoggerOwner.class.getName());

  public final Executor executor;
  public final Dispatcher dispatcher;
  public final Cache cache;
  public final events.Listener listener;
  public final Registry registry;

  public TaskScheduler(Executor executor, Dispatcher dispatcher, Cache cache, events.Listener listener, Registry registry) {
    this.executor = executor;
    this.dispatcher = dispatcher;
    this.cache = cache;
    this.listener = listener;
    this.registry = registry;
  }

}
