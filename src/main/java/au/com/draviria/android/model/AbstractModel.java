package au.com.draviria.android.model;

import java.io.Serializable;

/**
 * This class is the parent class for all model objects.
 * - All objects are serializable
 * 
 */
public class AbstractModel implements Serializable {
	/**
	 * Changing this stops previously serialized model objects from being read back.
	 */
	private static final long serialVersionUID = 1L;

	public AbstractModel() {
	}

}
