/*
 * Reads MidiPlayer's private trackFiles list and checks that each resource parses as a MIDI
 * sequence with a length above zero and at least two note-on messages across its tracks.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class MusicTest {

	@Test
	public void eachTrackIsAMidiSequenceWithNotes() throws Exception {
		String[] tracks = (String[]) Phone.get(MidiPlayer.class, "trackFiles");
		for (int i = 0; i < tracks.length; i++) {
			Sequence sequence = MidiSystem.getSequence(Assets.openResource(tracks[i]));
			int notes = 0;
			for (Track track : sequence.getTracks()) {
				for (int e = 0; e < track.size(); e++) {
					// Only short messages with the NOTE_ON command count; meta and system
					// exclusive events are skipped.
					if (track.get(e).getMessage() instanceof ShortMessage
							&& ((ShortMessage) track.get(e).getMessage()).getCommand() == ShortMessage.NOTE_ON) {
						notes++;
					}
				}
			}
			assertTrue(tracks[i], notes >= 2 && sequence.getMicrosecondLength() > 0);
		}
	}
}
