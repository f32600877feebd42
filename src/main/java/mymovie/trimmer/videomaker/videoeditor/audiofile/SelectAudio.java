package mymovie.trimmer.videomaker.videoeditor.audiofile;

import audio.AudioItem;
import audio.SelectedAudioState;

/**
 * The song picker of the editing screens (request 102): the same list as the slideshow's picker,
 * but the chosen song goes to SelectedAudioState, which those screens read.
 */
public class SelectAudio extends mymovie.trimmer.videomaker.videoeditor.phototovideo.service.SelectAudio {
    @Override
    public void selectAudio(int position) {
        AudioItem item = audio_list.get(position);
        SelectedAudioState.selectedType = 1;
        SelectedAudioState.audioName = item.getName();
        SelectedAudioState.audioPath = item.getPath();
        setResult(RESULT_OK);
        finish();
    }
}
