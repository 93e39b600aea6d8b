package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a lingering cloud applies its effects; listeners may remove entities from the list.
 */
public class AreaEffectCloudApplyEvent extends Event {
	private final AreaEffectCloud entity;
	private final List<LivingEntity> affectedEntities;

	public AreaEffectCloudApplyEvent(AreaEffectCloud entity, List<LivingEntity> affectedEntities) {
		this.entity = entity;
		this.affectedEntities = new ArrayList<>(affectedEntities);
	}

	public AreaEffectCloud getEntity() {
		return entity;
	}

	public List<LivingEntity> getAffectedEntities() {
		return affectedEntities;
	}
}
