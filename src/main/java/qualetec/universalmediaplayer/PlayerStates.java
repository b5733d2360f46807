/*
 * Playback states passed to the host's listener; TimeChanged and PositionChanged carry payloads.
 */
package qualetec.universalmediaplayer;

/** The player states that MediaPlayerVLC passes on to the host. */
public enum PlayerStates
{
	Opening, Buffering, Playing, Paused, Stopped, EndReached, EncounteredError, TimeChanged, PositionChanged
}
