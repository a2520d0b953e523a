/*
 * The course chat's name for DefaultSupportTypes.
 */
package e.g.u.q0;

import com.campus.mobile.classroom.DefaultSupportTypes;

public class ResourceConverter extends DefaultSupportTypes {
}
