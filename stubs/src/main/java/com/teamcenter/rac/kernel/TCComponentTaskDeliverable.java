// Stand-in for the host client's TaskDeliverable object (no more than a component here).
package com.teamcenter.rac.kernel;

public class TCComponentTaskDeliverable extends TCComponent {
}
