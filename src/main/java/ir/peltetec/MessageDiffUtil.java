package ir.peltetec;

import androidx.recyclerview.widget.DiffUtil;

import java.util.HashMap;
import java.util.List;

/**
 * A utility class for optimizing RecyclerView updates by
 * efficiently comparing two lists of message data represented in HashMaps.
 */
public class MessageDiffUtil extends DiffUtil.Callback {
	private final List<HashMap<String, Object>> oldMessages;
	private final List<HashMap<String, Object>> newMessages;

	/**
	 * Constructs a MessageDiffUtil with specified old and new message lists.
	 * 
	 * @param oldMessages The list of old messages represented as HashMaps.
	 * @param newMessages The list of new messages represented as HashMaps.
	 */
	public MessageDiffUtil(List<HashMap<String, Object>> oldMessages, List<HashMap<String, Object>> newMessages) {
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
	 * Determines whether two items represent the same entity based on their unique
	 * ID.
	 * 
	 * @param oldItemPosition The position of the item in the old list.
	 * @param newItemPosition The position of the item in the new list.
	 * @return True if the items represent the same entity, false otherwise.
	 */
	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		Object oldId = oldMessages.get(oldItemPosition).get("id");
		Object newId = newMessages.get(newItemPosition).get("id");

		// An item with no "id" never matches anything, so DiffUtil treats it as removed and
		// reinserted.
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

		// HashMap.equals compares every entry, so any changed, added or removed key marks the row
		// as changed. Values compare with their own equals, so an Integer and a Long holding the
		// same number differ.
		return oldMessage.equals(newMessage);
	}
}
