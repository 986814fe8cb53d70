/*
 * Base for pool tasks that carry the URL they work on; subclasses implement run().
 */
package com.brisania.timeline.data;

public abstract class ThreadPoolTask implements Runnable {

    protected String url;

	public ThreadPoolTask(String url) {
        this.url = url;
	}

	public String getURL() {
		return url;
	}

    @Override
    public abstract void run();

}
