/*
 * The one-shot task PMS schedules after each message. When it runs, a full alive interval has
 * passed without any message from the PMS, and it reports that.
 */
package at.evronix.pos.ecr.protel;

import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.util.TimerTask;

public class AliveTask extends TimerTask
{
	ILogger log = LogManager.getLogger();
	PMS pms;
	int alive;

	public AliveTask(PMS pms, int alive)
	{
		this.pms = pms;
		this.alive = alive;
	}

	@Override
	public void run()
	{
		log.warn("No message from PMS " + pms.getClientSocket() + " for " + (alive / 1000) + "sec, last message at " + pms.lastAlive);
	}
}
