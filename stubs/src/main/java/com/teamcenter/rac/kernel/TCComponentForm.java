// Stand-in for the host client's TCComponentForm (the host is not on these machines): a form holding properties.
package com.teamcenter.rac.kernel;

public class TCComponentForm extends TCComponent {
}
