package com.aldemex.apt.mobi.vserv.android.service.core.net;

import com.aldemex.apt.mobi.vserv.android.service.home.network.TaskPool;

/**
 * Runs submitted requests in order on a background worker.
 */
public class ConnectionRegistry extends TaskPool {
}
