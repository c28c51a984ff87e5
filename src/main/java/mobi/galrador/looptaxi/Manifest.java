/*
 * Holds the cloud-to-device message permission name as a string constant.
 */
package mobi.galrador.looptaxi;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "mobi.galrador.looptaxi.permission.C2D_MESSAGE";
	}
}
