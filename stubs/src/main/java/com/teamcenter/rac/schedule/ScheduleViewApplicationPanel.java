// Stand-in for the host client's schedule panel: the schedule it shows.
package com.teamcenter.rac.schedule;

import com.teamcenter.rac.kernel.TCComponentSchedule;

public class ScheduleViewApplicationPanel {

	private final TCComponentSchedule project;

	public ScheduleViewApplicationPanel(TCComponentSchedule project) {
		this.project = project;
	}

	public TCComponentSchedule getCurrentProject() {
		return project;
	}
}
