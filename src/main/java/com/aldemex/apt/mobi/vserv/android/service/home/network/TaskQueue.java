/*
 * Concurrent task queue that starts a QueueWorker whenever a task is added and no worker is
 * running. The worker clears the worker field under this same lock once the queue is empty, so
 * each added task has a live thread to run it.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.network;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

class TaskQueue extends ConcurrentLinkedQueue
{
	final TaskPool pool;
	Thread worker;
	private int id;

	public TaskQueue(TaskPool pool)
	{
		super();
		// Random number in 0..131071, used only in the name toString returns.
		this.id = (int) (Math.random() * (1 << 17));
		this.pool = pool;
	}

	public void removeFailed()
	{
		Iterator iter = iterator();
		while (iter.hasNext())
		{
			NetworkTask task = (NetworkTask) iter.next();
			// Drops tasks at -3, including aborted ones, so they neither count toward size nor
			// run.
			if (task.getStatus() == -3)
				iter.remove();
		}
	}

	public synchronized boolean enqueue(NetworkTask task)
	{
		boolean added = super.add(task);
		if (added && worker == null)
		{
			worker = new QueueWorker(this);
			worker.start();
		}
		return added;
	}

	@Override
	public boolean add(Object object)
	{
		// Plain add goes through enqueue so it also starts a worker.
		return enqueue((NetworkTask) object);
	}

	@Override
	public String toString()
	{
		return Constants.QUEUE_NAME_PREFIX + id;
	}
}
