package ir.peltetec;

import androidx.recyclerview.widget.DiffUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class for optimizing RecyclerView updates by
 * efficiently comparing two lists of message data represented in HashMaps.
 */
public class MainDiffUtil extends DiffUtil.Callback {
	private final List<HashMap<String, Object>> oldMessages;
	private final List<HashMap<String, Object>> newMessages;

	/**
	 * Constructs a MainDiffUtil with specified old and new message lists.
	 * 
	 * @param oldMessages The list of old messages represented as HashMaps.
	 * @param newMessages The list of new messages represented as HashMaps.
	 */
	public MainDiffUtil(List<HashMap<String, Object>> oldMessages, List<HashMap<String, Object>> newMessages) {
		// Both lists are held by reference and read while the diff is computed, so they must not
		// change until it finishes.
		this.oldMessages = oldMessages;
		this.newMessages = newMessages;
	}

	/**
	 * Returns the size of the old message list.
	 * 
	 * @return The size of the old list.
	 */
	@Override
	public int getOldListSize() {
		return oldMessages.size();
	}

	/**
	 * Returns the size of the new message list.
	 * 
	 * @return The size of the new list.
	 */
	@Override
	public int getNewListSize() {
		return newMessages.size();
	}

	/**
	 * Determines whether two items represent the same entity based on their
	 * unique ID.
	 * 
	 * @param oldItemPosition The position of the item in the old list.
	 * @param newItemPosition The position of the item in the new list.
	 * @return True if the items represent the same entity, false otherwise.
	 */
	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		Object oldId = oldMessages.get(oldItemPosition).get("id");
		Object newId = newMessages.get(newItemPosition).get("id");

		// An item with no "id" never matches anything, not even another item without one, so
		// DiffUtil treats it as removed and reinserted. Ids compare with equals, so a Long 5 and
		// an Integer 5 count as different items.
		return oldId != null && oldId.equals(newId);
	}

	/**
	 * Compares the contents of two items to determine if they are the same.
	 * 
	 * @param oldItemPosition The position of the item in the old list.
	 * @param newItemPosition The position of the item in the new list.
	 * @return True if the contents are the same, false otherwise.
	 */
	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		HashMap<String, Object> oldMessage = oldMessages.get(oldItemPosition);
		HashMap<String, Object> newMessage = newMessages.get(newItemPosition);

		// Only name, last_message and timestamp are compared. A change to any other key does not
		// mark the row as changed, so it is not rebound.
		return equalsIfPresent(oldMessage, newMessage, "name") && equalsIfPresent(oldMessage, newMessage, "last_message") && equalsIfPresent(oldMessage, newMessage, "timestamp");
	}

	/**
	 * Helper method to check if the values of a specified key in two maps are equal.
	 * 
	 * @param oldMap The old map containing message data.
	 * @param newMap The new map containing message data.
	 * @param key    The key whose values are to be compared.
	 * @return True if the values are equal or both are null, false otherwise.
	 */
	private static boolean equalsIfPresent(Map<String, Object> oldMap, Map<String, Object> newMap, String key) {
		Object oldValue = oldMap.get(key);
		Object newValue = newMap.get(key);
		// A missing key and a key mapped to null are treated alike.
		if (oldValue == null && newValue == null) {
			return true; // Both are null
		}
		if (oldValue != null && newValue != null) {
			return oldValue.equals(newValue); // Both are not null
		}
		return false; // One is null and the other is not
	}
}
