/*
 * Loads lyric lines from a file and, for scored songs, passes pitch-scoring calls through to a
 * ScoreModule. A name ending in ".rar" goes to LoadRarFile, which decodes with MyDes and parses
 * with NoScoreModule. Any other file is read whole into memory and given to
 * ScoreModule.AnalyzeSong, which also supplies the pitch range. m_LrcArray changes only when a
 * load succeeds. InitMicStream and FinishMicStream skip the call when no ScoreModule exists, while
 * the other mic and result methods call it directly, so they expect a successful scored load
 * first.
 */
package com.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class LrcModule {
    
    public String TAG = "LrcModule";
    public SongParser m_SongParser = new SongParser();
    ScoreModule m_ScoreModule;
    List<LrcLine> m_LrcArray;
    
    /**
     * Pitch range of the last scored song; a ".rar" load leaves it unchanged.
     */
    public int m_nMinPitch, m_nMaxPitch;
    public boolean m_bScoreSong = false;
    
    /**
     * Returns true only when the whole file was read in one call and AnalyzeSong did not return
     * -1; an IOException gives false.
     */
    public boolean LoadMdmFile(String file, long startTime) {
        if (null == file) {
            return false;
        }
        boolean result = false;
        if (file.endsWith(".rar")) {
            result = LoadRarFile(file);
        } else {
            File mdmFile = new File(file);
            if (mdmFile.exists() && mdmFile.length() > 0) {
                byte[] desCodeBuff = new byte[(int) mdmFile.length()];
                int desCodeSize = 0;
                try {
                    FileInputStream mStreamIn = new FileInputStream(file);
                    desCodeSize = mStreamIn.read(desCodeBuff, 0, (int) mdmFile.length());
                    mStreamIn.close();
                    // A short read counts as failure, so a partly read file is never analysed.
                    if (desCodeSize > 0 && desCodeSize == (int) mdmFile.length()) {
                        m_ScoreModule = new ScoreModule();
                        m_ScoreModule.Init();
                        if (m_ScoreModule.AnalyzeSong(desCodeBuff, desCodeSize) != -1) {
                            m_LrcArray = m_ScoreModule.GetLrcDataArray();
                            m_nMinPitch = m_ScoreModule.GetMinPitch();
                            m_nMaxPitch = m_ScoreModule.GetMaxPitch();
                            // Only set on a successful scored load; a later successful ".rar"
                            // load clears it.
                            m_bScoreSong = true;
                            result = true;

                        }
                    }
                } catch (IOException e) {
                }
            }

        }
        return result;
    }
    
    /**
     * Reads the file, decodes it, and parses the result into lyric lines. A missing or empty file,
     * an I/O error, an index error, or a parse result of 0 or less returns false and leaves the
     * current lyrics in place.
     */
    public boolean LoadRarFile(String filePath){
        
        NoScoreModule noscore;
        if (filePath == null) {
            return false;
        }
        FileInputStream input;
        File rarFile = new File(filePath);
        if (!rarFile.exists() || rarFile.length() <= 0) {
            return false;
        }
        int iAlreadyReadBlockSize = 0;
        try {
            input = new FileInputStream(filePath);
            int size = input.available();
            byte[] bData = new byte[size];
            // The decode output buffer is twice the input size, and only the decoded byte count is
            // copied out.
            byte[] desBuffer = new byte[size * 2];
            input.read(bData, iAlreadyReadBlockSize, size);
            if (input != null) {
                input.close();
            }
            MyDes myDes = new MyDes();
            int deCodeSize = myDes.DesDecode(bData, bData.length, bData,
                    desBuffer, desBuffer.length);
            byte[] lrcData = new byte[deCodeSize];
            System.arraycopy(desBuffer, 0, lrcData, 0, deCodeSize);
            noscore = new NoScoreModule();
            int len = noscore.parserXmlString2Lrc(lrcData);
            if (len <= 0) {
                return false;
            }
            
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch(ArrayIndexOutOfBoundsException e){
            return false;
        }
        // The lyric list is replaced only after parsing succeeds. Scoring state from an earlier
        // load is then released.
        m_LrcArray = noscore.m_LrcArray;
        Release();
        m_bScoreSong = false;

        return true;
    }

    /**
     * UnInit is called and the reference is set to null, so a second call does nothing.
     */
    public void Release() {
        if (m_ScoreModule != null) {
            m_ScoreModule.UnInit();
            m_ScoreModule = null;
        }
    }

    public List<LrcLine> GetLrcArray() {
        return m_LrcArray;
    }

    /**
     * The sample rate is passed on only when scoring is active; the result is always 0.
     */
    public int InitMicStream(int nSampePerSecond) {
        if (m_ScoreModule != null) {
            m_ScoreModule.InitMicStream(nSampePerSecond);
        }
        return 0;
    }
    
    public int SendVoiceSection(byte[] voicedata, int dataLen)
    {
        
        return m_ScoreModule.SendVoiceSection(voicedata, dataLen);
    }
    
    public int FinishMicStream() {
        if (m_ScoreModule != null) {
            m_ScoreModule.FinishMicStream();
        }
        return 0;
    }
    
    public int GetLastPitch()
    {
        
        return m_ScoreModule.GetLastPitch();
    }
    
    /**
     * Fills the caller's array with the result of the last sentence and passes on ScoreModule's
     * return value.
     */
    public int GetLastSetenceResult(byte[] setenseResult)
    {
        return m_ScoreModule.GetLastSetenceResult(setenseResult);
    }
    
    public int GetLastSoundPower()
    {
        
        return m_ScoreModule.GetLastSoundPower();
    }
}
