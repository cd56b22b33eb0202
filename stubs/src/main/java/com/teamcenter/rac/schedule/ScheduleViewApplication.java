// Stand-in for the host client's schedule application: its panel shows one schedule.
package com.teamcenter.rac.schedule;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.kernel.TCComponentSchedule;
import com.teamcenter.rac.kernel.TCSession;

public class ScheduleViewApplication extends AbstractAIFUIApplication {

	private final ScheduleViewApplicationPanel panel;

	public ScheduleViewApplication(TCSession session, TCComponentSchedule schedule) {
		super(session, schedule);
		panel = new ScheduleViewApplicationPanel(schedule);
	}

	public Object getApplicationPanel() {
		return panel;
	}
}
