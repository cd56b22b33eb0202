// Stand-in for the host client's ScheduleDeliverable object (no more than a component here).
package com.teamcenter.rac.kernel;

public class TCComponentScheduleDeliverable extends TCComponent {
}
