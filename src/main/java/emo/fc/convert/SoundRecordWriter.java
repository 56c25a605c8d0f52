/*
 * Writes sound records for presentation shapes and hyperlink actions, taking each sound's id from
 * the DocumentWriter pool. resolveSound and addSound put a sound's file into the context's
 * collection stream; resolveSound also caches it by URL or built-in type. writeSoundRecord writes
 * a shape's media description to the context's sound stream, then an id record to the caller's
 * stream. Every public method stores the SoundExContext and its sound stream before writing, and
 * soundId carries the last resolved id to getSoundId.
 */
package emo.fc.convert;

import emo.commonkit.FileFormatUtil;
import emo.commonkit.media.MediaObject;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.d.writer.DocumentWriter;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/*
 * 1.声音属性 2.声音文件的路径
 */
public class SoundRecordWriter
{
    private DataStream out;

    /**
     * Set by every resolve or write call; 0 means no valid sound was found.
     */
    private int soundId;

    private SoundExContext context;

    private DocumentWriter idPool;

    public SoundRecordWriter( DocumentWriter idPool )
    {
        this.idPool = idPool;
    }

    /**
     * Indexed by built-in sound type. Entries 0 and 1 have no file, so only types 2 to 19 are
     * loaded from resources.
     */
    private String[] soundNames = { "[No Sound]",
            "[Stop Previous Sound]", "Ding.wav", "Explosion.wav", "Drumroll.wav", "CashRegister.wav", "Chime.wav", "Laser.wav",
            "ClangingMetal.wav", "Caution.wav", "MetalPress.wav", "Ding2.wav", "Horn.wav", "Horn2.wav", "Horn3.wav", "Bubble.wav", "Gun.wav", "ScreechingBreaks.wav", "Applause.wav",
            "Camera.wav"

    };

    private void writeSoundInfo( MediaObject media )
    {
        // The 32-byte body holds two nested records, each an 8-byte header followed by 8 bytes of
        // data.
        ShapeUtil.writeRecord( 4110, 15, 32, out );
        ShapeUtil.writeRecord( 4100, 0, 8, out );
        out.skip( soundId );

        int tag = 0;
        // The auto-start flag follows the id as 1 or 0, then 2 empty bytes fill the 8-byte body.
        if ( media.isAutoStart() )
        {
            tag = 1;
        }
        out.seek( tag );
        out.setMark( 2 );
        ShapeUtil.writeRecord( 4114, 0, 8, out );
        
        
        // 取出声音的透明度放入
        float value = media.getRotation();
        out.skip( ShapeUtil.packColor( (int) value, 0, 0 ) ); // choice: RecordUtil.packColor is ShapeUtil.packColor, the float value truncated
        value = media.getOpacity();
        out.skip( ShapeUtil.packColor( (int) value, 0, 0 ) );

    }

    private void writeSound( MediaObject media, int type )
    {
        String path = media.getResolvedFileName().trim();
        if ( path.indexOf( "$(" ) != -1 )// 如果路径中包含"$("
        {
            // A path containing "$(" is first copied to a temporary file named from the "$"
            // onward, and the records below use the copy's path.
            DataStream input = null, output = null;
            try
            {
                input = FileUtil2.openStorage( path, "r",  MainControl.isWeb);
                path = FileUtil2.createTempPathInFcDir( path.substring( path.indexOf( "$" ), path.length() ) );
                output = FileUtil2.openStorage( path, "rw" , MainControl.isWeb );
                input.setFlags( 0 );
                FileFormatUtil.transferBytes( input, output, input.readVersion() );
            }
            catch ( IOException e )
            {

            }
            finally
            {
                if ( input != null )
                {
                    input.mark();
                }
                if ( output != null )
                {
                    output.mark();
                }
            }
        }
        // Every media sound takes the next pool id and bumps the page counter, even when no record
        // follows.
        soundId = idPool.getCount();
        context.incrementPageCounter();
        // Type 6 writes a media path record, and type 5 writes a linked record unless it loops.
        // Any looping sound also gets an embedded link, so a looping type 6 writes both.
        if ( type == 6 )
        {
            writeMediaPath( path );
        }
        else if ( type == 5 && !media.isLooping() )
        {
            writeLinkedMedia( media.isAutoStart(), path );
        }
        if ( media.isLooping() )
        {
            writeEmbeddedLink( path );
        }
    }

    private void writeSoundId( DataStream stream )
    {
        // Four data bytes carrying the current soundId, written to the caller's stream rather than
        // the sound stream.
        ShapeUtil.writeRecord( 3009, 0, 4, stream );
        stream.skip( soundId );// 声音的ID
    }

    private void writeMediaPath( String path )
    {
        int recordType = 4102;
        // Paths ending in .avi get 4102; all others get 4103.
        if ( !path.endsWith( ".avi" ) )
        {
            recordType = 4103;
        }
        // Lengths grow by 2 bytes per character: a 10-character path gives an outer body of 52, a
        // nested body of 44 and a string record of 20.
        ShapeUtil.writeRecord( recordType, 15, 32 + path.length() * 2, out );
        ShapeUtil.writeRecord( 4101, 15, 24 + path.length() * 2, out );
        ShapeUtil.writeRecord( 4100, 0, 8, out );
        out.skip( soundId );// 媒体数据的ID
        out.setMark( 4 ); // 之前空出四个位置
        ShapeUtil.writeRecord( 4026, 0, 2 * path.length(), out );
        out.writeString( path );
    }

    private void writeLinkedMedia( boolean isAuto, String path )
    {
        int recordType = 4109;
        if ( path.endsWith( ".wav" ) )
            recordType = 4112;
        ShapeUtil.writeRecord( recordType, 15, 24 + path.length() * 2, out );
        ShapeUtil.writeRecord( 4100, 0, 8, out );
        out.skip( soundId );// 媒体数据的ID
        // Auto-start writes the value 1 in 4 bytes, otherwise 4 empty bytes, so the body stays at
        // 24 plus the string.
        if ( isAuto )// 如果声音是自动开始的，把标识置为1
        {
            out.skip( 1 );
        }
        else
        {
            out.setMark( 4 );
        }

        ShapeUtil.writeRecord( 4026, 0, 2 * path.length(), out );
        out.writeString( path );
    }

    private boolean writeSoundFile( DataStream input, String path )
    {
        // True only once every part is written; a missing file or an IOException gives false.
        boolean status = false;
        DataStream output = null;
        try
        {
            if ( input == null )
            {
                File file = new File( path );
                if ( file.exists() )
                {
                    input = FileUtil2.openStorage( file, "r", false );
                }
                else
                    return false;
            }

            output = context.getCollectionFile();
            // The first sound opens the collection with a container header and a 4-byte empty
            // record; every sound then bumps the counter.
            if ( context.getShapeCounter() == 0 )// 是当前的第一个
            {
                ShapeUtil.writeRecord( 2020, 95, 0, output );
                ShapeUtil.writeRecord( 2021, 0, 4, output );
                output.setMark( 4 );// 先空出四个位置
            }
            context.incrementShapeCounter();

            // The entry's start is kept so its header length, first written as 0, can be set once
            // the file bytes are in.
            int syCcolPosition = output.available();// 记录本次写入SYC数据的起始位置
            ShapeUtil.writeRecord( 2022, 15, 0, output );
            // Only the part after the last separator is stored; a bare name such as Ding.wav stays
            // whole, because lastIndexOf gives -1.
            path = path.substring( path.lastIndexOf( File.separator ) + 1, path.length() );
            ShapeUtil.writeRecord( 4026, 0, 2 * path.length(), output );
            output.writeString( path );// 声音文件名
            ShapeUtil.writeRecord( 4026, 16, 8 , output );
            output.setLimit( 771774208 );
            output.setLimit( 1090541056 );

            // The id is stored as decimal text, so id 37 becomes "37" in a 4-byte record.
            path = String.valueOf( soundId );// 当前声音的id
            ShapeUtil.writeRecord( 4026, 32, 2 * path.length(), output );
            output.writeString( path );
            // readVersion supplies the byte count for both the header and the copy, which starts
            // after the input is rewound to 0.
            ShapeUtil.writeRecord( 2023, 0, input.readVersion(), output );
            input.setFlags( 0 );
            FileFormatUtil.transferBytes( input, output, input.readVersion() );// 把声音写入SYC中

            int syCcolSize = output.available() - syCcolPosition;// 刚写入SYC的大小
            // If 500 bytes were written since the entry start, 492 is stored, which excludes the
            // 8-byte header.
            output.writeShortAt( 4 + syCcolPosition, syCcolSize - 8 );
            status = true;
        }
        catch ( IOException e )
        {
            return false;
        }
        finally
        {
            if ( input != null )
            {
                input.mark();
            }
        }
        return status;
    }

    private void writeEmbeddedLink( String path )
    {
        // Body 32: the id record and the 4115 record each take 8 header bytes plus 8 data bytes,
        // and both carry soundId.
        ShapeUtil.writeRecord( 4111, 15, 32, out );
        ShapeUtil.writeRecord( 4100, 0, 8, out );
        out.skip( soundId );// 媒体数据的ID
        out.setMark( 4 );
        ShapeUtil.writeRecord( 4115, 17, 8, out );
        out.skip( soundId );
        out.setMark( 4 );
        // The sound file itself goes to the collection stream, after the link records in the sound
        // stream.
        writeSoundFile( null, path );// 把路径为path的声音文件写入SYC中

    }

    // 本方法得到声音id
    public int getSoundId()
    {
        return soundId;
    }

    // 把声音对象和声音路径传入,处理完后本处的soundId即为声音id
    public void resolveSound( int type, String url, SoundExContext context ) throws IOException
    {
        this.context = context;
        this.out = context.getSoundExFile();
        // A type above 19 with a URL means an external file; anything else is treated as a
        // built-in type.
        if ( url != null && type > 19 )// 说明是通过路径传入的也没具体类型，外部声音
        {
            int position = context.getStringList().indexOf( url );
            // stringList and stringMap share indexes: the map is keyed by the URL's position in
            // the list.
            if ( position != -1 )// 字符串在表里有记录
            {
                Integer value = (Integer)context.getStringMap().get( context.getStringList().indexOf( url ) );
                if ( value != null )
                {
                    soundId = value.intValue();
                    return;
                }
            }
            else// url在表里未找到
            {
                soundId = idPool.getCount();// 取出数据分配的ID
                // The id is taken before writing; if the file cannot be written, prepare hands it
                // back and soundId ends as 0.
                if ( writeSoundFile( null, url ) )
                {
                    context.incrementPageCounter();// 页数加一
                    context.getStringList().add( url );// 字符串列
                    context.getStringMap().put( context.getStringList().size() - 1, Integer.valueOf( soundId ) );
                    return;
                }
                else
                {
                    idPool.prepare();// 移除一个id
                }
            }
        }
        else// 内置声音
        {
            // A built-in type that is already embedded reuses the id stored with it in intArrays,
            // so each type is written once per context.
            for ( int i = 0, size = context.getIntArrays().size(); i < size; i++ )
            {
                int[] ints = (int[])context.getIntArrays().get( i );
                if ( ints[0] == type )// 如果类别相同,则说明对应的声音id也相同
                {
                    soundId = ints[1];
                    return;
                }
            }
            if ( type >= 2 && type <= 19 ) // 内置声音
            {
                soundId = idPool.getCount();
                context.incrementPageCounter();
                DataStream input;
                // The resource is copied in 4096-byte chunks into a temporary stream, which
                // writeSoundFile then reads from its start.
                input = FileUtil2.openStorage( FileUtil2.createTempPathInFcDir( ".abs" ), "rw", false );
                InputStream in = getClass().getResourceAsStream( "/emo/pg/res/sound/" + soundNames[type] );
                byte[] buffer = new byte[4096];
                int length;
                for ( ; ( length = in.read( buffer ) ) != -1; )
                {
                    input.writeBytesRange( buffer, 0, length );
                }
                String name = soundNames[type];
                int[] param = new int[] { type, soundId };
                context.getIntArrays().add( param );
                writeSoundFile( input, name );// 把路径为name的声音文件写入SYC中
                return;
            }
        }
        // Reached when a cached URL has no id, an external write fails, or the type has no cached
        // match and lies outside 2 to 19; types 0 and 1 end here unless intArrays holds them.
        soundId = 0;// 传入的值不合法，声音id置为0
    }

    /**
     * Embeds a sound that a hyperlink action keeps as its format and data; afterwards soundId is
     * its id. Without data the format is a built-in sound type and goes through resolveSound.
     */
    public void addSound( int format, byte[] data, SoundExContext context ) throws IOException
    {
        if ( data == null )
        {
            resolveSound( format, null, context );
            return;
        }
        this.context = context;
        this.out = context.getSoundExFile();
        soundId = idPool.getCount();
        context.incrementPageCounter();
        // The given bytes are copied into a temporary stream so writeSoundFile can read them from
        // the start; nothing is cached, so the same data is embedded again on every call.
        DataStream input = FileUtil2.openStorage( FileUtil2.createTempPathInFcDir( ".abs" ), "rw", false );
        input.writeBytesRange( data, 0, data.length );
        // choice: the stored name is the built-in name of the format where there is one, else a generic wav name
        String name = format >= 2 && format < soundNames.length ? soundNames[format] : "sound" + soundId + ".wav";
        if ( !writeSoundFile( input, name ) )
        {
            idPool.prepare();// 移除一个id
            soundId = 0;
        }
    }

    // 根据声音对象,数组类型，流和偏移向流中写入数据
    // 根据声音类型判断写入内容
    public void writeSoundRecord( EditableObject shape, DataStream output, SoundExContext context )
    {
        this.context = context;
        this.out = context.getSoundExFile();
        MediaObject media = (MediaObject)shape.getContent();

        // Type 12 writes a sound info record with a fresh id; other types need a resolved file
        // name and go through writeSound.
        if ( media == null )// 没有声音对象直接返回
        {
            return;
        }

        int type = media.getContentType();// 得到声音对象类型
        if ( type == 12 )
        {
            soundId = idPool.getCount();// 取得分配的id
            context.incrementPageCounter();// 页数加一
            writeSoundInfo( media );
        }
        else
        {
            if ( media.getResolvedFileName() == null )// 给定声音对象路径为空直接返回
            {
                return;
            }
            writeSound( media, type );
        }
        // Both paths end with the id record in the caller's stream, which carries the id assigned
        // just before.
        writeSoundId( output );
    }

}
