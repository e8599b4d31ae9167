// Stand-in for the Bukkit API's Entity: what players and arrows share.
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class Entity {
	private EntityDamageByEntityEvent lastDamageCause;

	// Null when no entity did the damage
	public EntityDamageByEntityEvent getLastDamageCause() {
		return lastDamageCause;
	}

	public void setLastDamageCause(EntityDamageByEntityEvent cause) {
		lastDamageCause = cause;
	}
}
