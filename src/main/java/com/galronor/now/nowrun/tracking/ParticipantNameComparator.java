/*
 * Sorts participants by getNombreSinMarks using case-sensitive String.compareTo. Both arguments
 * must be Participante, or the casts throw ClassCastException.
 */
package com.galronor.now.nowrun.tracking;

import com.galronor.now.nowrun.data.usedinresponse.Participante;

import java.util.Comparator;

final class ParticipantNameComparator implements Comparator<Object>
{
	@Override
	public int compare(final Object lhs, final Object rhs)
	{
		final Participante p1 = (Participante) lhs;
		final Participante p2 = (Participante) rhs;
		return p1.getNombreSinMarks().compareTo(p2.getNombreSinMarks());
	}
}
