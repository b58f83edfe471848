package com.aldemex.apt.mobi.vserv.android.service.home.network;

/**
 * Works on the head of its queue in order, and clears queue.worker and exits once the queue is
 * empty.
 */
class QueueWorker extends Thread
{
	final TaskQueue queue;

	QueueWorker(TaskQueue queue)
	{
		super();
		this.queue = queue;
	}

	@Override
	public void run()
	{
		for (int retryCount = 0;;)
		{
			NetworkTask task;
			// Under the queue's lock, so enqueue either sees this worker still running or a null one.
			synchronized (queue)
			{
				task = (NetworkTask) queue.peek();
				if (task == null)
				{
					queue.worker = null;
					break;
				}
			}

			// only pending tasks are executed; anything else counts as a retry
			boolean executed = false;
			if (task.getStatus() == -1)
			{
				executed = queue.pool.executeTask(task);
			}
			// The head is dropped on success or after three passes without success. Later passes
			// run it again only if its status is back to -1.
			if (executed || retryCount > 1)
			{
				queue.remove(task);
				retryCount = 0;
			}
			else
			{
				retryCount++;
			}
		}
	}
}
