/*
 * Spreads submitted tasks over TaskQueues, each drained by its own worker thread. submit marks a
 * task pending and places it on the queue with the fewest entries, after purging failed tasks.
 * With runDirectly set, it runs synchronously on the caller's thread instead.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskPool
{
	private boolean runDirectly = false;
	private List queues = new ArrayList();

	public TaskPool()
	{
		ensureQueues(1);
	}

	private TaskQueue leastBusyQueue()
	{
		TaskQueue queue = null;
		for (Iterator iter = queues.iterator(); iter.hasNext();)
		{
			TaskQueue candidate = (TaskQueue) iter.next();

			// remove failed tasks from queue
			candidate.removeFailed();

			// Strict less-than keeps the earliest queue on ties.
			if (queue == null || candidate.size() < queue.size())
				queue = candidate;
		}
		return queue;
	}

	final boolean executeTask(NetworkTask task)
	{
		return task.execute();
	}

	public void ensureQueues(int count)
	{
		// Only grows; a smaller count does nothing.
		if (queues.size() >= count) return;
		int nCreate = count - queues.size();
		for (int i = 0; i < nCreate; i++)
		{
			TaskQueue queue = new TaskQueue(this);
			queues.add(queue);
		}
	}

	public void submit(NetworkTask task)
	{
		task.setStatus(-1);
		if (runDirectly)
			executeTask(task);
		else
		{
			TaskQueue queue = leastBusyQueue();
			if (queue != null)
				queue.enqueue(task);
		}
	}
}
