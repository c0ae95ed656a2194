# Makes the stand-in server's media (stubs/server/data/files): solid-colour PNGs, short WAV tones and the videos' clip.
# Run from this folder: python3 make_media.py. No downloads; the files are committed.
import struct, zlib, wave, math, os, subprocess

def png(name, rgb, w=320, h=240):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    open('files/img/' + name + '.png', 'wb').write(data)

def tone(name, *hzs, rate=8000):
    # one second per frequency: a book's sound has one second per page
    with wave.open('files/audio/' + name + '.wav', 'wb') as w:
        w.setnchannels(1); w.setsampwidth(1); w.setframerate(rate)
        w.writeframes(b''.join(bytes(int(128 + 60 * math.sin(2 * math.pi * hz * i / rate)) for i in range(rate)) for hz in hzs))

for n, c in [('red', (220, 60, 50)), ('orange', (240, 150, 40)), ('yellow', (180, 136, 0)),
             ('green', (70, 170, 90)), ('blue', (60, 120, 210)), ('purple', (140, 80, 180)), ('grey', (150, 150, 150))]:
    png(n, c)
for n, hz in [('tone_a', 440), ('tone_c', 523), ('tone_e', 659)]:
    tone(n, hz)
tone('book', 440, 523, 659)

# the clip every video's playlist names: 2 s of a solid colour with a tone, H.264/AAC in MPEG-TS (needs ffmpeg)
os.makedirs('files/video', exist_ok=True)
subprocess.run(['ffmpeg', '-y', '-v', 'error', '-f', 'lavfi', '-i', 'color=c=blue:s=160x120:d=2:r=10', '-f', 'lavfi', '-i', 'sine=f=440:d=2',
                '-c:v', 'libx264', '-preset', 'veryslow', '-crf', '40', '-c:a', 'aac', '-b:a', '16k', '-ac', '1', '-f', 'mpegts',
                'files/video/clip.ts'], check=True)
